package teddy;

import java.awt.Point;

/**
 * The viewer: the library's caller implements it.
 */
public interface CameraInterface {

    // the viewing ray through a point on the screen
    Line get_line(Point p);
}
