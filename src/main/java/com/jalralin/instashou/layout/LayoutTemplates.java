/*
 * Holds a fixed catalogue of photo-collage templates and looks them up either by drawable resource
 * id or by how many photos must be placed. Each template is an array of cells, and each cell is
 * four PointF corners on a 0 to 100 grid in both axes, so a renderer can scale them to any square
 * or rectangle by multiplying by width/100 and height/100. The static block fills a SparseArray
 * from drawable ids to these arrays when the class loads. getLayoutsForCount picks one default id
 * per photo count and hands it to getLayouts, which reads the map. Lookups return the stored
 * arrays themselves, so every caller shares the same PointF objects.
 */
package com.jalralin.instashou.layout;

import android.graphics.PointF;
import android.util.SparseArray;

import com.jalralin.instashou.R;

/**
 * Static holder of the templates. Taking y as growing downward, as in Android view coordinates,
 * most cells list their corners clockwise from the top-left: (minX,minY), (maxX,minY),
 * (maxX,maxY), (minX,maxY). Fractions of a third are written as 33.3 and 66.6, so the last third
 * spans 33.4 units. For example, a three-column split has widths 33.3, 33.3 and 33.4, which still
 * adds up to 100.
 */
public final class LayoutTemplates {
    /**
     * One cell covering the whole 100 by 100 square. Its corners come in row order, the top pair
     * and then the bottom pair, rather than the clockwise order the other templates use. It is the
     * only public field, so code outside the class can read it directly as well as through
     * getLayouts.
     */
    public static PointF[][] layout1_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(0, 100), new PointF(100, 100)},};

    /**
     * Two side-by-side cells split vertically at x=50, each 50 wide and 100 tall; the left cell
     * comes first.
     */
    private static PointF[][] layout2_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 100), new PointF(0, 100)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * Two stacked cells split horizontally at y=50, the top cell first, each 100 wide and 50 tall.
     */
    private static PointF[][] layout2_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 50), new PointF(0, 50)},

            {new PointF(0, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(0, 100)},};

    /**
     * Two stacked cells split at y=60, so the top cell is 60 tall and the bottom one 40 tall.
     */
    private static PointF[][] layout2_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 60), new PointF(0, 60)},

            {new PointF(0, 60), new PointF(100, 60), new PointF(100, 100),
                    new PointF(0, 100)},};

    /**
     * Two stacked cells split at y=40, so the top cell is 40 tall and the bottom one 60 tall.
     */
    private static PointF[][] layout2_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 40), new PointF(0, 40)},

            {new PointF(0, 40), new PointF(100, 40), new PointF(100, 100),
                    new PointF(0, 100)},};

    /**
     * Two side-by-side cells split at x=40, giving a left cell 40 wide and a right cell 60 wide.
     */
    private static PointF[][] layout2_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(40, 0), new PointF(40, 100), new PointF(0, 100)},

            {new PointF(40, 0), new PointF(100, 0), new PointF(100, 100),
                    new PointF(40, 100)},};

    /**
     * Two side-by-side cells split at x=60, giving a left cell 60 wide and a right cell 40 wide.
     */
    private static PointF[][] layout2_6 = new PointF[][]{{new PointF(0, 0),
            new PointF(60, 0), new PointF(60, 100), new PointF(0, 100)},

            {new PointF(60, 0), new PointF(100, 0), new PointF(100, 100),
                    new PointF(60, 100)},};

    /**
     * Three full-height columns with edges at 33.3 and 66.6, listed left to right; the last column
     * is 33.4 wide because 100 minus 66.6 is 33.4.
     */
    private static PointF[][] layout3_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 100), new PointF(0, 100)},

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f,
                    100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * Three full-width rows with edges at y=33.3 and y=66.6, listed top to bottom.
     */
    private static PointF[][] layout3_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 33.3f), new PointF(0, 33.3f)},

            {new PointF(0, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(0, 66.6f)},

            {new PointF(0, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(0, 100)},};

    /**
     * A full-width top half (y from 0 to 50) followed by two bottom quarters split at x=50.
     */
    private static PointF[][] layout3_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 50), new PointF(0, 50)},

            {new PointF(0, 50), new PointF(50, 50), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * Two top quarters split at x=50, followed by a full-width bottom half from y=50 to 100.
     */
    private static PointF[][] layout3_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 50), new PointF(0, 50)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 50),
                    new PointF(50, 50)},

            {new PointF(0, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(0, 100)},};

    /**
     * The left column is split into two stacked quarters, listed top then bottom, and a
     * full-height right half comes third.
     */
    private static PointF[][] layout3_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 50), new PointF(0, 50)},

            {new PointF(0, 50), new PointF(50, 50), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * A full-height left half first, then the right half split at y=50 into a top and a bottom
     * quarter.
     */
    private static PointF[][] layout3_6 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 100), new PointF(0, 100)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 50),
                    new PointF(50, 50)},

            {new PointF(50, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * A 2 by 2 grid of equal 50 by 50 cells in row order: top-left, top-right, bottom-left,
     * bottom-right.
     */
    private static PointF[][] layout4_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 50), new PointF(0, 50)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 50),
                    new PointF(50, 50)},

            {new PointF(0, 50), new PointF(50, 50), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * Two 50-tall rows with staggered splits: the top row divides at x=40 (40 and 60 wide) and the
     * bottom row at x=60 (60 and 40 wide).
     */
    private static PointF[][] layout4_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(40, 0), new PointF(40, 50), new PointF(0, 50)},

            {new PointF(40, 0), new PointF(100, 0), new PointF(100, 50),
                    new PointF(40, 50)},

            {new PointF(0, 50), new PointF(60, 50), new PointF(60, 100),
                    new PointF(0, 100)},

            {new PointF(60, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(60, 100)},};

    /**
     * Two 50-wide columns with staggered splits, listed as top-left, top-right, bottom-left,
     * bottom-right. The left column divides at y=40 and the right at y=60, so the top-right cell
     * (0 to 60) is taller than the top-left one (0 to 40).
     */
    private static PointF[][] layout4_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 40), new PointF(0, 40)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 60),
                    new PointF(50, 60)},

            {new PointF(0, 40), new PointF(50, 40), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 60), new PointF(100, 60), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * A full-height left half followed by three stacked right-hand cells with edges at y=33.3 and
     * y=66.6.
     */
    private static PointF[][] layout4_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 100), new PointF(0, 100)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(50, 33.3f)},

            {new PointF(50, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(50, 66.6f)},

            {new PointF(50, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(50, 100)},};

    /**
     * A full-width top half followed by three bottom cells with edges at x=33.3 and x=66.6.
     */
    private static PointF[][] layout4_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 50), new PointF(0, 50)},

            {new PointF(0, 50), new PointF(33.3f, 50), new PointF(33.3f, 100),
                    new PointF(0, 100)},

            {new PointF(33.3f, 50), new PointF(66.6f, 50), new PointF(66.6f,
                    100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * The top 66.6 units are split at x=33.3 into a narrow left cell and a wide right cell (66.7
     * wide). Three equal-width cells fill the bottom strip from y=66.6 to 100.
     */
    private static PointF[][] layout5_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 66.6f), new PointF(0, 66.6f)
    },

            {new PointF(33.3f, 0), new PointF(100, 0), new PointF(100, 66.6f),
                    new PointF(33.3f, 66.6f)},

            {new PointF(0, 66.6f), new PointF(33.3f, 66.6f), new PointF(33.3f,
                    100), new PointF(0, 100)},

            {new PointF(33.3f, 66.6f), new PointF(66.6f, 66.6f), new PointF(
                    66.6f, 100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(66.6f, 100)},};

    /**
     * Three rows of about a third each. The top row splits at x=60 into cells 60 and 40 wide, the
     * middle row is one full-width cell, and the bottom row splits at x=40 into cells 40 and 60
     * wide.
     */
    private static PointF[][] layout5_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(60, 0), new PointF(60, 33.3f), new PointF(0, 33.3f)},

            {new PointF(60, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(60, 33.3f)},

            {new PointF(0, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(0, 66.6f)},

            {new PointF(0, 66.6f), new PointF(40, 66.6f), new PointF(40, 100),
                    new PointF(0, 100)},

            {new PointF(40, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(40, 100)},};

    /**
     * Three columns listed column by column: the left column splits at y=60 (top then bottom), the
     * middle column is one full-height cell, and the right column splits at y=40 (top then
     * bottom).
     */
    private static PointF[][] layout5_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 60), new PointF(0, 60)},

            {new PointF(0, 60), new PointF(33.3f, 60), new PointF(33.3f, 100),
                    new PointF(0, 100)},

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f, 100),
                    new PointF(33.3f, 100)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 40),
                    new PointF(66.6f, 40)},

            {new PointF(66.6f, 40), new PointF(100, 40), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * Rows use whole numbers 33 and 67 rather than the 33.3/66.6 pair used elsewhere. This gives a
     * top row of two halves 33 tall, a full-width middle cell 34 tall, and a bottom row of two
     * halves 33 tall.
     */
    private static PointF[][] layout5_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 33), new PointF(0, 33)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 33),
                    new PointF(50, 33)},

            {new PointF(0, 33), new PointF(100, 33), new PointF(100, 67),
                    new PointF(0, 67)},

            {new PointF(0, 67), new PointF(50, 67), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 67), new PointF(100, 67), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * Column by column: the left third splits at y=50 into two cells, the middle third from 33.3
     * to 66.6 is one full-height cell, and the right third splits at y=50.
     */
    private static PointF[][] layout5_6 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 50), new PointF(0, 50)},

            {new PointF(0, 50), new PointF(33.3f, 50), new PointF(33.3f, 100),
                    new PointF(0, 100)},

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f, 100),
                    new PointF(33.3f, 100)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 50),
                    new PointF(66.6f, 50)},

            {new PointF(66.6f, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * A 3 by 2 grid: three equal columns in each of two 50-tall rows, listed across the top row
     * and then across the bottom row.
     */
    private static PointF[][] layout6_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 50), new PointF(0, 50)},

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f, 50),
                    new PointF(33.3f, 50)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 50),
                    new PointF(66.6f, 50)},

            {new PointF(0, 50), new PointF(33.3f, 50), new PointF(33.3f, 100),
                    new PointF(0, 100)},

            {new PointF(33.3f, 50), new PointF(66.6f, 50), new PointF(66.6f,
                    100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * A 2 by 3 grid: two 50-wide columns in each of three rows with edges at 33.3 and 66.6, listed
     * row by row from the top.
     */
    private static PointF[][] layout6_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 33.3f), new PointF(0, 33.3f)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(50, 33.3f)},

            {new PointF(0, 33.3f), new PointF(50, 33.3f), new PointF(50, 66.6f
            ), new PointF(0, 66.6f)},

            {new PointF(50, 33.3f), new PointF(100, 33.3f),
                    new PointF(100, 66.6f), new PointF(50, 66.6f)},

            {new PointF(0, 66.6f), new PointF(50, 66.6f), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(50, 100)},};

    /**
     * A large top-left square from 0 to 66.6 on both axes comes first. It is followed by two
     * right-hand cells, 33.4 wide, stacked at y=33.3, then a bottom strip of three equal cells.
     */
    private static PointF[][] layout6_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(66.6f, 0), new PointF(66.6f, 66.6f), new PointF(0, 66.6f)
    },

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(66.6f, 33.3f)},

            {
                    new PointF(66.6f, 33.3f), new PointF(100, 33.3f),
                    new PointF(100, 66.6f), new PointF(66.6f, 66.6f)
            },

            {new PointF(0, 66.6f), new PointF(33.3f, 66.6f), new PointF(33.3f,
                    100), new PointF(0, 100)},

            {new PointF(33.3f, 66.6f), new PointF(66.6f, 66.6f), new PointF(
                    66.6f, 100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(66.6f, 100)},};

    /**
     * Five small cells along the top row and the left column, each about 33.3 square: three across
     * the top, then two more down the left side. A sixth, large cell covers x and y from 33.3 to
     * 100, a 66.7 by 66.7 block that fills the bottom-right.
     */
    private static PointF[][] layout6_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 33.3f), new PointF(0, 33.3f)
    },

            {new PointF(33.3f, 0), new PointF(66.6f, 0),
                    new PointF(66.6f, 33.3f), new PointF(33.3f, 33.3f)},

            {
                    new PointF(66.6f, 0), new PointF(100, 0),
                    new PointF(100, 33.3f), new PointF(66.6f, 33.3f)
            },

            {
                    new PointF(0, 33.3f), new PointF(33.3f, 33.3f),
                    new PointF(33.3f, 66.6f), new PointF(0, 66.6f)
            },

            {new PointF(0, 66.6f), new PointF(33.3f, 66.6f), new PointF(33.3f,
                    100), new PointF(0, 100)},

            {new PointF(33.3f, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    100), new PointF(33.3f, 100)},};

    /**
     * Three equal columns, each split at a different height: 65, 50 and 35 from left to right. All
     * three upper cells are listed before the three lower ones, so index 3 is the left column's
     * lower cell spanning y 65 to 100.
     */
    private static PointF[][] layout6_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 65), new PointF(0, 65)},

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f, 50),
                    new PointF(33.3f, 50)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 35),
                    new PointF(66.6f, 35)},

            {new PointF(0, 65), new PointF(33.3f, 65), new PointF(33.3f, 100),
                    new PointF(0, 100)},

            {new PointF(33.3f, 50), new PointF(66.6f, 50), new PointF(66.6f,
                    100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 35), new PointF(100, 35), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * Three rows about a third tall, each split at a different x: 65 in the top row, 50 in the
     * middle row and 35 in the bottom row. Cells are listed left then right within each row, top
     * row first.
     */
    private static PointF[][] layout6_6 = new PointF[][]{{new PointF(0, 0),
            new PointF(65, 0), new PointF(65, 33.3f), new PointF(0, 33.3f)},

            {new PointF(65, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(65, 33.3f)},

            {new PointF(0, 33.3f), new PointF(50, 33.3f), new PointF(50, 66.6f),
                    new PointF(0, 66.6f)},

            {new PointF(50, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(50, 66.6f)},

            {new PointF(0, 66.6f), new PointF(35, 66.6f), new PointF(35, 100),
                    new PointF(0, 100)},

            {new PointF(35, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(35, 100)},};

    /**
     * Three equal columns listed column by column, each as an upper then a lower cell. The splits
     * fall at y=65, y=35 and y=65, so the middle column's short top cell (0 to 35) sits between
     * two long ones.
     */
    private static PointF[][] layout6_7 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 65), new PointF(0, 65)},

            {new PointF(0, 65), new PointF(33.3f, 65), new PointF(33.3f, 100),
                    new PointF(0, 100)},

            {
                    new PointF(33.3f, 0), new PointF(66.6f, 0),
                    new PointF(66.6f, 35), new PointF(33.3f, 35)
            },

            {new PointF(33.3f, 35), new PointF(66.6f, 35), new PointF(66.6f,
                    100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 65),
                    new PointF(66.6f, 65)},

            {new PointF(66.6f, 65), new PointF(100, 65), new PointF(100, 100),
                    new PointF(66.6f, 100)},};

    /**
     * Three rows listed top to bottom, each as a left then a right cell, with splits at x=65,
     * x=33.3 and x=65. The middle row's left cell is narrow and its right cell is wide.
     */
    private static PointF[][] layout6_8 = new PointF[][]{{new PointF(0, 0),
            new PointF(65, 0), new PointF(65, 33.3f), new PointF(0, 33.3f)},

            {new PointF(65, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(65, 33.3f)},

            {new PointF(0, 33.3f), new PointF(33.3f, 33.3f), new PointF(33.3f,
                    66.6f), new PointF(0, 66.6f)},

            {
                    new PointF(33.3f, 33.3f), new PointF(100, 33.3f),
                    new PointF(100, 66.6f), new PointF(33.3f, 66.6f)
            },

            {new PointF(0, 66.6f), new PointF(65, 66.6f), new PointF(65, 100),
                    new PointF(0, 100)},

            {new PointF(65, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(65, 100)},};

    /**
     * Seven cells on three rows of about a third each. The top row splits at 66.6 (wide then
     * narrow), the middle row has three equal cells, and the bottom row splits at 33.3 (narrow
     * then wide). That gives 2 + 3 + 2 = 7.
     */
    private static PointF[][] layout7_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(66.6f, 0), new PointF(66.6f, 33.3f), new PointF(0, 33.3f)
    },

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(66.6f, 33.3f)},

            {new PointF(0, 33.3f), new PointF(33.3f, 33.3f), new PointF(33.3f,
                    66.6f), new PointF(0, 66.6f)},

            {
                    new PointF(33.3f, 33.3f), new PointF(66.6f, 33.3f),
                    new PointF(66.6f, 66.6f), new PointF(33.3f, 66.6f)
            },

            {new PointF(66.6f, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(66.6f, 66.6f)},

            {new PointF(0, 66.6f), new PointF(33.3f, 66.6f), new PointF(33.3f,
                    100), new PointF(0, 100)},

            {new PointF(33.3f, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(33.3f, 100)},};

    /**
     * A tall left cell (y 0 to 66.6) and a tall right cell (y 33.3 to 100) lock around five cells
     * of about a third square. The cells are listed as the tall left one, two top cells, the
     * centre, three bottom cells, and finally the tall right cell at index 6.
     */
    private static PointF[][] layout7_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 66.6f), new PointF(0, 66.6f)
    },

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f,
                    33.3f), new PointF(33.3f, 33.3f)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(66.6f, 33.3f)},

            {new PointF(33.3f, 33.3f), new PointF(66.6f, 33.3f), new PointF(
                    66.6f, 66.6f), new PointF(33.3f, 66.6f)},

            {new PointF(0, 66.6f), new PointF(33.3f, 66.6f), new PointF(33.3f,
                    100), new PointF(0, 100)},

            {new PointF(33.3f, 66.6f), new PointF(66.6f, 66.6f), new PointF(
                    66.6f, 100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    100), new PointF(66.6f, 100)},};

    /**
     * The top two thirds form a 3 by 2 grid of six cells of about a third square, listed row by
     * row. A full-width bottom strip from y=66.6 to 100 comes last, at index 6.
     */
    private static PointF[][] layout7_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 33.3f), new PointF(0, 33.3f)
    },

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f,
                    33.3f), new PointF(33.3f, 33.3f)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(66.6f, 33.3f)},

            {
                    new PointF(0, 33.3f), new PointF(33.3f, 33.3f),
                    new PointF(33.3f, 66.6f), new PointF(0, 66.6f)
            },

            {new PointF(33.3f, 33.3f), new PointF(66.6f, 33.3f), new PointF(
                    66.6f, 66.6f), new PointF(33.3f, 66.6f)},

            {new PointF(66.6f, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(66.6f, 66.6f)},

            {
                    new PointF(0, 66.6f), new PointF(100, 66.6f),
                    new PointF(100, 100), new PointF(0, 100)
            },};

    /**
     * The left two columns (x 0 to 66.6) form a 2 by 3 grid of six cells listed row by row. A
     * full-height right column from x=66.6 to 100 comes last, at index 6.
     */
    private static PointF[][] layout7_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 33.3f), new PointF(0, 33.3f)
    },

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f,
                    33.3f), new PointF(33.3f, 33.3f)},

            {new PointF(0, 33.3f), new PointF(33.3f, 33.3f), new PointF(33.3f,
                    66.6f), new PointF(0, 66.6f)},

            {
                    new PointF(33.3f, 33.3f), new PointF(66.6f, 33.3f),
                    new PointF(66.6f, 66.6f), new PointF(33.3f, 66.6f)
            },

            {new PointF(0, 66.6f), new PointF(33.3f, 66.6f), new PointF(33.3f,
                    100), new PointF(0, 100)},

            {new PointF(33.3f, 66.6f), new PointF(66.6f, 66.6f), new PointF(
                    66.6f, 100), new PointF(33.3f, 100)},

            {
                    new PointF(66.6f, 0), new PointF(100, 0),
                    new PointF(100, 100), new PointF(66.6f, 100)
            },};

    /**
     * A left column 55 wide split into three rows at 33.3 and 66.6, listed first, then a right
     * column 45 wide split into four rows at 25, 50 and 75. That gives 3 + 4 = 7.
     */
    private static PointF[][] layout7_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(55, 0), new PointF(55, 33.3f), new PointF(0, 33.3f)},

            {new PointF(0, 33.3f), new PointF(55, 33.3f), new PointF(55,
                    66.6f), new PointF(0, 66.6f)},

            {new PointF(0, 66.6f), new PointF(55, 66.6f), new PointF(55, 100),
                    new PointF(0, 100)},

            {
                    new PointF(55, 0), new PointF(100, 0),
                    new PointF(100, 25F), new PointF(55, 25F)
            },

            {new PointF(55, 25F), new PointF(100, 25F), new PointF(100, 50F),
                    new PointF(55, 50F)},

            {new PointF(55, 50F), new PointF(100, 50F), new PointF(100, 75F),
                    new PointF(55, 75F)},

            {new PointF(55, 75F), new PointF(100, 75F), new PointF(100, 100),
                    new PointF(55, 100)},};

    /**
     * A top band 55 tall split into three equal columns, listed first, then a bottom band 45 tall
     * split into four columns at x=25, 50 and 75.
     */
    private static PointF[][] layout7_6 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 55), new PointF(0, 55)},

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f, 55),
                    new PointF(33.3f, 55)},

            {new PointF(66.6f, 0), new PointF(100, 0), new PointF(100, 55),
                    new PointF(66.6f, 55)},

            {
                    new PointF(0, 55), new PointF(25F, 55), new PointF(25F, 100),
                    new PointF(0, 100)
            },

            {new PointF(25F, 55), new PointF(50F, 55), new PointF(50F, 100),
                    new PointF(25F, 100)},

            {new PointF(50F, 55), new PointF(75F, 55), new PointF(75F, 100),
                    new PointF(50F, 100)},

            {new PointF(75F, 55), new PointF(100, 55), new PointF(100, 100),
                    new PointF(75F, 100)},};

    /**
     * A 2 by 4 grid: two 50-wide columns in each of four 25-tall rows, listed left then right for
     * each row, from the top.
     */
    private static PointF[][] layout8_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 25F), new PointF(0, 25F)},

            {new PointF(50, 0), new PointF(100, 0), new PointF(100, 25F),
                    new PointF(50, 25F)},

            {new PointF(0, 25F), new PointF(50, 25F), new PointF(50, 50F),
                    new PointF(0, 50F)},

            {new PointF(50, 25F), new PointF(100, 25F), new PointF(100, 50F),
                    new PointF(50, 50F)},

            {new PointF(0, 50F), new PointF(50, 50F), new PointF(50, 75F),
                    new PointF(0, 75F)},

            {new PointF(50, 50F), new PointF(100, 50F), new PointF(100, 75F),
                    new PointF(50, 75F)},

            {new PointF(0, 75F), new PointF(50, 75F), new PointF(50, 100),
                    new PointF(0, 100)},

            {new PointF(50, 75F), new PointF(100, 75F), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * A 4 by 2 grid: four 25-wide columns in each of two 50-tall rows, listed across the top row
     * and then across the bottom row.
     */
    private static PointF[][] layout8_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(25F, 0), new PointF(25F, 50F), new PointF(0, 50F)},

            {new PointF(25F, 0), new PointF(50, 0), new PointF(50, 50F),
                    new PointF(25F, 50F)},

            {new PointF(50, 0), new PointF(75F, 0), new PointF(75F, 50F),
                    new PointF(50, 50F)},

            {new PointF(75F, 0), new PointF(100, 0), new PointF(100, 50F),
                    new PointF(75F, 50F)},

            {new PointF(0, 50F), new PointF(25F, 50F), new PointF(25F, 100),
                    new PointF(0, 100)},

            {new PointF(25F, 50F), new PointF(50, 50F), new PointF(50, 100),
                    new PointF(25F, 100)},

            {new PointF(50, 50F), new PointF(75F, 50F), new PointF(75F, 100),
                    new PointF(50, 100)},

            {new PointF(75F, 50F), new PointF(100, 50F), new PointF(100, 100),
                    new PointF(75F, 100)},};

    /**
     * Four 25-tall rows, each split in two, with the split alternating between x=60 and x=40 from
     * the top row down (60, 40, 60, 40). Cells are listed left then right within each row.
     */
    private static PointF[][] layout8_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(60, 0), new PointF(60, 25F), new PointF(0, 25F)},

            {new PointF(60, 0), new PointF(100, 0), new PointF(100, 25F),
                    new PointF(60, 25F)},

            {new PointF(0, 25F), new PointF(40F, 25F), new PointF(40F, 50F),
                    new PointF(0, 50F)},

            {new PointF(40F, 25F), new PointF(100, 25F), new PointF(100, 50F),
                    new PointF(40F, 50F)},

            {new PointF(0, 50F), new PointF(60, 50F), new PointF(60, 75F),
                    new PointF(0, 75F)},

            {new PointF(60, 50F), new PointF(100, 50F), new PointF(100, 75F),
                    new PointF(60, 75F)},

            {new PointF(0, 75F), new PointF(40F, 75F), new PointF(40F, 100),
                    new PointF(0, 100)},

            {new PointF(40F, 75F), new PointF(100, 75F), new PointF(100, 100),
                    new PointF(40F, 100)},};

    /**
     * Four 25-wide columns, each split in two, with the split alternating between y=60 and y=40
     * from left to right (60, 40, 60, 40). Cells are listed upper then lower within each column.
     */
    private static PointF[][] layout8_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(25F, 0), new PointF(25F, 60), new PointF(0, 60)},

            {new PointF(0, 60),
                    new PointF(25F, 60), new PointF(25F, 100), new PointF(
                    0, 100)},

            {new PointF(25F, 0), new PointF(50, 0), new PointF(50, 40F),
                    new PointF(25F, 40F)},

            {new PointF(25F, 40F), new PointF(50, 40F), new PointF(50, 100),
                    new PointF(25F, 100)},

            {new PointF(50, 0), new PointF(75F, 0), new PointF(75F, 60),
                    new PointF(50, 60)},

            {new PointF(50, 60), new PointF(75F, 60), new PointF(75F, 100),
                    new PointF(50, 100)},

            {new PointF(75F, 0), new PointF(100, 0), new PointF(100, 40F),
                    new PointF(75F, 40F)},

            {new PointF(75F, 40F), new PointF(100, 40F), new PointF(100, 100),
                    new PointF(75F, 100)},};

    /**
     * The top half holds a left cell 25 wide, a centre cell 50 wide, and a right column split at
     * y=25 into two cells. The bottom half holds a left column split at y=75 into two cells, a
     * centre cell 50 wide, and one right cell. The bottom-right cell comes last.
     */
    private static PointF[][] layout8_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(25F, 0), new PointF(25F, 50), new PointF(0, 50)},

            {new PointF(25F, 0), new PointF(75F, 0), new PointF(75F, 50),
                    new PointF(25F, 50)},

            {new PointF(75F, 0), new PointF(100, 0), new PointF(100, 25F),
                    new PointF(75F, 25F)},

            {new PointF(75F, 25F), new PointF(100, 25F), new PointF(100, 50F),
                    new PointF(75F, 50F)},

            {new PointF(0, 50), new PointF(25F, 50), new PointF(25F, 75F),
                    new PointF(0, 75F)},

            {new PointF(0, 75F), new PointF(25F, 75F), new PointF(25F, 100),
                    new PointF(0, 100)},

            {new PointF(25F, 50), new PointF(75F, 50), new PointF(75F, 100),
                    new PointF(25F, 100)},

            {new PointF(75F, 50), new PointF(100, 50), new PointF(100, 100),
                    new PointF(75F, 100)},};

    /**
     * A top strip 25 tall splits at x=50 and 75 into a half and two quarters. A middle band from
     * 25 to 75 holds two halves. A bottom strip 25 tall splits at x=25 and 50 into two quarters
     * and a half, mirroring the top.
     */
    private static PointF[][] layout8_6 = new PointF[][]{{new PointF(0, 0),
            new PointF(50, 0), new PointF(50, 25F), new PointF(0, 25F)},

            {new PointF(50, 0), new PointF(75F, 0), new PointF(75F, 25F),
                    new PointF(50, 25F)},

            {new PointF(75F, 0), new PointF(100, 0), new PointF(100, 25F),
                    new PointF(75F, 25F)},

            {new PointF(0, 25F), new PointF(50, 25F), new PointF(50, 75F),
                    new PointF(0, 75F)},

            {new PointF(50, 25F), new PointF(100, 25F), new PointF(100, 75F),
                    new PointF(50, 75F)},

            {new PointF(0, 75F), new PointF(25F, 75F), new PointF(25F, 100),
                    new PointF(0, 100)},

            {new PointF(25F, 75F), new PointF(50, 75F), new PointF(50, 100),
                    new PointF(25F, 100)},

            {new PointF(50, 75F), new PointF(100, 75F), new PointF(100, 100),
                    new PointF(50, 100)},};

    /**
     * A 3 by 3 grid of cells about a third on each side, with edges at 33.3 and 66.6, listed row
     * by row from the top-left.
     */
    private static PointF[][] layout9_1 = new PointF[][]{{new PointF(0, 0),
            new PointF(33.3f, 0), new PointF(33.3f, 33.3f), new PointF(0, 33.3f)
    },

            {new PointF(33.3f, 0), new PointF(66.6f, 0), new PointF(66.6f,
                    33.3f), new PointF(33.3f, 33.3f)},

            {
                    new PointF(66.6f, 0), new PointF(100, 0),
                    new PointF(100, 33.3f), new PointF(66.6f, 33.3f)
            },

            {
                    new PointF(0, 33.3f), new PointF(33.3f, 33.3f),
                    new PointF(33.3f, 66.6f), new PointF(0, 66.6f)
            },

            {
                    new PointF(33.3f, 33.3f), new PointF(66.6f, 33.3f),
                    new PointF(66.6f, 66.6f), new PointF(33.3f, 66.6f)
            },

            {new PointF(66.6f, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(66.6f, 66.6f)},

            {
                    new PointF(0, 66.6f), new PointF(33.3f, 66.6f),
                    new PointF(33.3f, 100), new PointF(0, 100)
            },

            {new PointF(33.3f, 66.6f), new PointF(66.6f, 66.6f), new PointF(
                    66.6f, 100), new PointF(33.3f, 100)},

            {new PointF(66.6f, 66.6f), new PointF(100, 66.6f), new PointF(
                    100, 100), new PointF(66.6f, 100)},};

    /**
     * A 3 by 3 grid with edges at 30 and 70 on both axes. The centre cell at index 4 is 40 by 40,
     * while each corner cell is 30 by 30.
     */
    private static PointF[][] layout9_2 = new PointF[][]{{new PointF(0, 0),
            new PointF(30F, 0), new PointF(30F, 30F), new PointF(0, 30F)},

            {new PointF(30F, 0), new PointF(70F, 0), new PointF(70F, 30F),
                    new PointF(30F, 30F)},

            {new PointF(70F, 0), new PointF(100, 0), new PointF(100, 30F),
                    new PointF(70F, 30F)},

            {new PointF(0, 30F), new PointF(30F, 30F), new PointF(30F, 70F),
                    new PointF(0, 70F)},

            {new PointF(30F, 30F), new PointF(70F, 30F), new PointF(70F, 70F),
                    new PointF(30F, 70F)},

            {new PointF(70F, 30F), new PointF(100, 30F), new PointF(100, 70F),
                    new PointF(70F, 70F)},

            {
                    new PointF(0, 70F), new PointF(30F, 70F),
                    new PointF(30F, 100), new PointF(0, 100)
            },

            {new PointF(30F, 70F), new PointF(70F, 70F), new PointF(70F, 100),
                    new PointF(30F, 100)},

            {new PointF(70F, 70F), new PointF(100, 70F), new PointF(100, 100),
                    new PointF(70F, 100)},};


    /**
     * Eight cells wind around a central 50 by 50 square from (25,25) to (75,75), which sits at
     * index 4. The outer cells have lengths 37 or 38 along the border and 25 across, and the nine
     * areas sum to 10000. For example, 4 cells of 925, 4 of 950 and the centre's 2500 add to 3700
     * + 3800 + 2500.
     */
    private static PointF[][] layout9_3 = new PointF[][]{{new PointF(0, 0),
            new PointF(37F, 0), new PointF(37F, 25F), new PointF(0, 25F)},

            {new PointF(37F, 0), new PointF(75F, 0), new PointF(75F, 25F),
                    new PointF(37F, 25F)},

            {new PointF(75F, 0), new PointF(100, 0), new PointF(100, 37F),
                    new PointF(75F, 37F)},

            {new PointF(0, 25F), new PointF(25F, 25F), new PointF(25F, 63F),
                    new PointF(0, 63F)},

            {new PointF(25F, 25F), new PointF(75F, 25F), new PointF(75F, 75F),
                    new PointF(25F, 75F)},

            {new PointF(75F, 37F), new PointF(100, 37F), new PointF(100, 75F),
                    new PointF(75F, 75F)},

            {
                    new PointF(0, 63F), new PointF(25F, 63F),
                    new PointF(25F, 100), new PointF(0, 100)
            },

            {new PointF(25F, 75F), new PointF(63F, 75F), new PointF(63F, 100),
                    new PointF(25F, 100)},

            {new PointF(63F, 75F), new PointF(100, 75F), new PointF(100, 100),
                    new PointF(63F, 100)},};

    /**
     * A full-width top strip from y=0 to 33.3 comes first. It is followed by two rows of four
     * 25-wide cells, the middle row from 33.3 to 66.6 and the bottom row from 66.6 to 100, each
     * listed left to right.
     */
    private static PointF[][] layout9_4 = new PointF[][]{{new PointF(0, 0),
            new PointF(100, 0), new PointF(100, 33.3f), new PointF(0, 33.3f)},

            {new PointF(0, 33.3f), new PointF(25F, 33.3f), new PointF(25F,
                    66.6f), new PointF(0, 66.6f)},

            {new PointF(25F, 33.3f), new PointF(50, 33.3f), new PointF(50,
                    66.6f), new PointF(25F, 66.6f)},

            {new PointF(50, 33.3f), new PointF(75F, 33.3f), new PointF(75F,
                    66.6f), new PointF(50, 66.6f)},

            {new PointF(75F, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(75F, 66.6f)},

            {new PointF(0, 66.6f), new PointF(25F, 66.6f), new PointF(25F, 100),
                    new PointF(0, 100)},

            {new PointF(25F, 66.6f), new PointF(50, 66.6f), new PointF(50, 100),
                    new PointF(25F, 100)},

            {new PointF(50, 66.6f), new PointF(75F, 66.6f), new PointF(75F,
                    100), new PointF(50, 100)},

            {new PointF(75F, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(75F, 100)},};

    /**
     * A top row of four 25-wide cells and a full-width middle strip from y=33.3 to 66.6. A bottom
     * row of four 25-wide cells follows, so 4 + 1 + 4 = 9.
     */
    private static PointF[][] layout9_5 = new PointF[][]{{new PointF(0, 0),
            new PointF(25F, 0), new PointF(25F, 33.3f), new PointF(0, 33.3f)},

            {new PointF(25F, 0), new PointF(50, 0), new PointF(50, 33.3f),
                    new PointF(25F, 33.3f)},

            {new PointF(50, 0), new PointF(75F, 0), new PointF(75F, 33.3f),
                    new PointF(50, 33.3f)},

            {new PointF(75F, 0), new PointF(100, 0), new PointF(100, 33.3f),
                    new PointF(75F, 33.3f)},

            {new PointF(0, 33.3f), new PointF(100, 33.3f), new PointF(100,
                    66.6f), new PointF(0, 66.6f)},

            {new PointF(0, 66.6f), new PointF(25F, 66.6f), new PointF(25F, 100),
                    new PointF(0, 100)},

            {new PointF(25F, 66.6f), new PointF(50, 66.6f), new PointF(50, 100),
                    new PointF(25F, 100)},

            {new PointF(50, 66.6f), new PointF(75F, 66.6f), new PointF(75F,
                    100), new PointF(50, 100)},

            {new PointF(75F, 66.6f), new PointF(100, 66.6f), new PointF(100,
                    100), new PointF(75F, 100)},};

    /**
     * Maps a drawable resource id to its template array. SparseArray keeps its keys sorted, so
     * indexOfKey can find an id by binary search without boxing the int key.
     */
    private static SparseArray<PointF[][]> layoutsByResId = new SparseArray<PointF[][]>();

    static {
        // Runs once when the class is initialised, before any lookup can happen, so getLayouts
        // never sees a half-filled map. Each put uses the drawable with the same name as the
        // array. If two drawable ids were equal, the later put would replace the earlier template,
        // because SparseArray.put overwrites an existing key.
        layoutsByResId.put(R.drawable.layout1_1, layout1_1);
        layoutsByResId.put(R.drawable.layout2_1, layout2_1);
        layoutsByResId.put(R.drawable.layout2_2, layout2_2);
        layoutsByResId.put(R.drawable.layout2_3, layout2_3);
        layoutsByResId.put(R.drawable.layout2_4, layout2_4);
        layoutsByResId.put(R.drawable.layout2_5, layout2_5);
        layoutsByResId.put(R.drawable.layout2_6, layout2_6);
        layoutsByResId.put(R.drawable.layout3_1, layout3_1);
        layoutsByResId.put(R.drawable.layout3_2, layout3_2);
        layoutsByResId.put(R.drawable.layout3_3, layout3_3);
        layoutsByResId.put(R.drawable.layout3_4, layout3_4);
        layoutsByResId.put(R.drawable.layout3_5, layout3_5);
        layoutsByResId.put(R.drawable.layout3_6, layout3_6);
        layoutsByResId.put(R.drawable.layout4_1, layout4_1);
        layoutsByResId.put(R.drawable.layout4_2, layout4_2);
        layoutsByResId.put(R.drawable.layout4_3, layout4_3);
        layoutsByResId.put(R.drawable.layout4_4, layout4_4);
        layoutsByResId.put(R.drawable.layout4_5, layout4_5);
        layoutsByResId.put(R.drawable.layout5_2, layout5_2);
        layoutsByResId.put(R.drawable.layout5_3, layout5_3);
        layoutsByResId.put(R.drawable.layout5_4, layout5_4);
        layoutsByResId.put(R.drawable.layout5_5, layout5_5);
        layoutsByResId.put(R.drawable.layout5_6, layout5_6);
        layoutsByResId.put(R.drawable.layout6_1, layout6_1);
        layoutsByResId.put(R.drawable.layout6_2, layout6_2);
        layoutsByResId.put(R.drawable.layout6_3, layout6_3);
        layoutsByResId.put(R.drawable.layout6_4, layout6_4);
        layoutsByResId.put(R.drawable.layout6_5, layout6_5);
        layoutsByResId.put(R.drawable.layout6_6, layout6_6);
        layoutsByResId.put(R.drawable.layout6_7, layout6_7);
        layoutsByResId.put(R.drawable.layout6_8, layout6_8);
        layoutsByResId.put(R.drawable.layout7_1, layout7_1);
        layoutsByResId.put(R.drawable.layout7_2, layout7_2);
        layoutsByResId.put(R.drawable.layout7_3, layout7_3);
        layoutsByResId.put(R.drawable.layout7_4, layout7_4);
        layoutsByResId.put(R.drawable.layout7_5, layout7_5);
        layoutsByResId.put(R.drawable.layout7_6, layout7_6);
        layoutsByResId.put(R.drawable.layout8_1, layout8_1);
        layoutsByResId.put(R.drawable.layout8_2, layout8_2);
        layoutsByResId.put(R.drawable.layout8_3, layout8_3);
        layoutsByResId.put(R.drawable.layout8_4, layout8_4);
        layoutsByResId.put(R.drawable.layout8_5, layout8_5);
        layoutsByResId.put(R.drawable.layout8_6, layout8_6);
        layoutsByResId.put(R.drawable.layout9_1, layout9_1);
        layoutsByResId.put(R.drawable.layout9_2, layout9_2);
        layoutsByResId.put(R.drawable.layout9_3, layout9_3);
        layoutsByResId.put(R.drawable.layout9_4, layout9_4);
        layoutsByResId.put(R.drawable.layout9_5, layout9_5);
    }

    /**
     * Finds the id's slot with indexOfKey and then reads that slot with valueAt. The id must be
     * one of those registered in the static block: for an unregistered id, indexOfKey returns a
     * negative number, and that value goes to valueAt unchanged. The array returned is the stored
     * one, so changing its PointF corners changes the template for all later callers.
     */
    public static PointF[][] getLayouts(int resId) {
        int index = layoutsByResId.indexOfKey(resId);
        return layoutsByResId.valueAt(index);
    }

    /**
     * Picks one default template per photo count and returns it through getLayouts, so the result
     * has exactly count cells. For example, count 4 returns the 2 by 2 grid and count 9 returns
     * the even 3 by 3 grid.
     */
    public static PointF[][] getLayoutsForCount(int count) {
        // Rejects negative counts and counts above 9 at once. For example, count 10 throws here,
        // while count 0 passes this check and reaches the switch.
        if (count < 0 || count > 9) {
            throw new IllegalArgumentException(
                    "photo count should be more than 0 and less than 9!");
        }
        // Each case from 1 to 9 returns a template whose cell count equals the case value. Count 0
        // matches no case, so control falls out of the switch to the final throw.
        switch (count) {
            case 1:
                return getLayouts(R.drawable.layout1_1);
            case 2:
                return getLayouts(R.drawable.layout2_1);
            case 3:
                return getLayouts(R.drawable.layout3_1);
            case 4:
                return getLayouts(R.drawable.layout4_1);
            // Five photos map to the layout5_2 template: a narrow and a wide cell on top, then
            // three equal cells along the bottom.
            case 5:
                return getLayouts(R.drawable.layout5_2);
            case 6:
                return getLayouts(R.drawable.layout6_1);
            case 7:
                return getLayouts(R.drawable.layout7_1);
            case 8:
                return getLayouts(R.drawable.layout8_1);
            case 9:
                return getLayouts(R.drawable.layout9_1);
        }
        // Reached only when count is 0, because every value from 1 to 9 returns inside the switch
        // and all other values were rejected by the first check.
        throw new IllegalArgumentException(
                "photo count should be more than 0 and less than 9!");
    }
}
