package unnamed;

public final class GameConfig {
    /**
     * One row of nine settings per level; row i lines up with stageNumbers[i] and
     * defaultRecords[i].
     */
    public static final float[][] levels = {
        { 1.0f, 300.0f, 3.0f, 3.0f, 3.0f, 3.0f, 7.0f, 90.0f, 30.0f },
        { 0.0f, 20.0f, 5.0f, 3.0f, 3.0f, 2.0f, 7.0f, 240.0f, 10.0f },
        { 1.0f, 100.0f, 3.0f, 3.0f, 4.0f, 2.5f, 7.0f, 120.0f, 30.0f },
        { 0.0f, 25.0f, 6.0f, 3.0f, 3.0f, 1.5f, 7.0f, 180.0f, 15.0f },
        { 2.0f, 99999.0f, 3.0f, 3.0f, 6.0f, 1.5f, 7.0f, 180.0f, 15.0f },
        { 0.0f, 30.0f, 8.0f, 3.0f, 3.0f, 1.2f, 7.0f, 180.0f, 10.0f },
        { 1.0f, 300.0f, 4.5f, 3.0f, 6.0f, 1.5f, 7.0f, 180.0f, 20.0f },
        { 1.0f, 300.0f, 4.0f, 3.0f, 6.0f, 1.5f, 7.0f, 180.0f, 15.0f },
        { 2.0f, 99999.0f, 3.0f, 3.0f, 5.0f, 1.2f, 7.0f, 180.0f, 15.0f },
        { 0.0f, 30.0f, 8.0f, 3.0f, 4.0f, 1.0f, 7.0f, 240.0f, 15.0f },
        { 1.0f, 300.0f, 3.5f, 3.0f, 6.0f, 1.5f, 7.0f, 180.0f, 20.0f },
        { 1.0f, 300.0f, 3.5f, 3.0f, 6.0f, 1.2f, 7.0f, 180.0f, 15.0f },
        { 0.0f, 30.0f, 8.0f, 3.0f, 4.0f, 1.0f, 7.0f, 180.0f, 20.0f },
        { 1.0f, 300.0f, 3.0f, 3.0f, 6.0f, 1.2f, 7.0f, 180.0f, 10.0f },
        { 2.0f, 99999.0f, 2.5f, 3.0f, 5.0f, 1.0f, 7.0f, 180.0f, 10.0f }
    };

    /**
     * The number shown for each level: its map row, counting up from 1 to 8, and its place
     * within that row.
     */
    public static final int[][] stageNumbers = {
        { 1, 1 },
        { 2, 1 }, { 2, 2 },
        { 3, 1 }, { 3, 2 }, { 3, 3 },
        { 4, 1 }, { 4, 2 },
        { 5, 1 }, { 5, 2 },
        { 6, 1 }, { 6, 2 },
        { 7, 1 }, { 7, 2 },
        { 8, 1 }
    };

    /**
     * The record each level starts with, in the same order as levels and stageNumbers.
     */
    public static String defaultRecords[] = {
        "720",
        "165",
        "660",
        "160",
        "120",
        "170",
        "1300",
        "1300",
        "160",
        "150",
        "1300",
        "1600",
        "150",
        "1800",
        "90",
    };

    /**
     * Fourteen entries, one for each of rows 0 to 13, each listing row indices from 1 to 14; no
     * entry points back to an earlier row, and row 14 has no entry.
     */
    public static int[][] links = {
        { 1, 2 }, { 3, 4 }, { 4, 5 }, { 6 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 10, 11 }, { 12 }, { 13 }, { 14 }, { 14 },
    };

    static {
        // Title names, built here but never used
        String[] names = {
            "彩球专家", "灵巧手", "耐力大师", "得分王", "彩球宗师",
        };
    }
}
