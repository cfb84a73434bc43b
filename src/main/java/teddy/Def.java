package teddy;

public class Def {
    // Default resampling unit of StrokeAnalyzer, in model units (models are about one unit across).
    public static final double NORMALIZED_STROKE_LENGTH_NEW = 0.05;
}
