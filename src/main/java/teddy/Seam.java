package teddy;

/**
 * A tag shared by the edges of one seam.
 */
public class Seam {
    // Remeshing keeps seam edges no longer than this; the default puts no cap.
    public double maximum_edge_length = Double.MAX_VALUE;
}
