package unnamed;

/**
 * Quadrants as the circle layouts number them: 1 top right, 2 top left, 3 bottom left, 4 bottom
 * right. Angles are in degrees from straight up, growing clockwise, as the layouts place items.
 */
public final class Quadrants {
    /**
     * The angle where the quadrant begins when going clockwise, e.g. 270 for the top left one.
     */
    public static float startAngle(int quadrant) {
        switch (quadrant) {
            case 4:
                return 90;
            case 3:
                return 180;
            case 2:
                return 270;
            case 1:
            default:
                return 0;
        }
    }
}
