/*
 * Runs a board of six ball columns. dropPiece stacks a ball on the column facing a given direction
 * and removes a same-colored run ending at it; update eases the tilt each frame and keeps removing
 * runs; clearRow takes one row out of the side columns. setTargetAngle and setTargetX turn the
 * columns and tiltTransform at once, and pieceTransform catches up in update, with settled
 * blocking a new turn until then. Side-column heights drive the levels and colors of the three
 * bars. setCursor must run before the first update.
 */
package unnamed;

/**
 * Holds six columns: those facing directions 0 to 3 are the side columns that set the bar levels,
 * and those facing 4 and 5 are handled separately by the angle and x setters.
 */
public final class Board {

    private BallGameScreen game;
    /**
     * Null until setCursor runs; update calls move on it every time, so setCursor has to come
     * first.
     */
    private Ball cursor;
    private Drawable mesh;
    private int[] meshIds;
    /**
     * Texture coordinates of a guide strip whose column is empty; selectCoords switches a strip
     * to filledCoords while its column holds balls.
     */
    private final short[] emptyCoords = {15, 127, 15, 64, 0, 127, 0, 64, 15, 127, 15, 64, 0, 127, 0, 64};
    private final short[] filledCoords = {0, 64, 1, 64, 0, 63, 1, 63, 0, 64, 1, 64, 0, 63, 1, 63};
    public float[] offset = {0, 0, 0};
    /**
     * Holds the full tilt after every turn; each setTargetAngle or setTargetX call adds its whole
     * angle here at once.
     */
    public Matrix2 tiltTransform = Factory.identity();
    /**
     * Drawn with the guide strips in render; a turn copies the old tilt into it, then update adds
     * the turn step by step, so it trails tiltTransform until the ease snaps.
     */
    public Matrix2 pieceTransform = Factory.identity();
    /**
     * Replaced as a whole by reset; getColumn finds a column by the direction it faces, not by its
     * slot here.
     */
    private Axis[] columns;
    private Meter leftBar;
    private Meter rightBar;
    private Progress timerBar;
    /**
     * Six ball diameters; timerBar runs from 0 to this height in init and reset.
     */
    private final float barHeight = (6 * BallGameScreen.ballRadius) * 2.0f;
    /**
     * Seven ball diameters plus scaleFactor; leftBar's upper level in init, reset and every
     * update.
     */
    private final float topY = (7 * BallGameScreen.ballRadius) * 2.0f + BallGameScreen.scaleFactor;
    private final float lowerY = -BallGameScreen.ballRadius;
    /**
     * Smallest and largest size among columns facing 0 to 3, set only by updateBarLimits; the
     * minimum also sets rightBar's and timerBar's level and how deep removeColumnPieces searches.
     */
    private int minColumnHeight;
    private int maxColumnHeight;
    /**
     * False while a turn eases; setTargetAngle, setTargetX and transformColumns return at once
     * until update snaps an angle to its target and sets it back.
     */
    public boolean settled = true;
    /**
     * Current and target angles of the ease; each turn restarts the current one at 0 and sets the
     * target to the turn in degrees.
     */
    public float angleZ = 0;
    public float angleX = 0;
    public float targetAngleZ = 0;
    public float targetAngleX = 0;
    public Matrix2 sceneTransform = Factory.identity();
    /**
     * Static, so every Board shares these eight entries; reset sets them all to -1 and clearRow
     * moves them down one place from the cleared row.
     */
    public static int[] columnSlots = new int[8];
    private Drawable frameMesh;
    private Matrix2 boardTransform = Factory.identity();

    public static final float[][] edgeOffsets = {
        { (14 * BallGameScreen.ballRadius) + BallGameScreen.scaleFactor, 0, 0 },
        { -((14 * BallGameScreen.ballRadius) + BallGameScreen.scaleFactor), 0, 0 },
        { 0, (14 * BallGameScreen.ballRadius) + BallGameScreen.scaleFactor, 0 },
        { 0, -((14 * BallGameScreen.ballRadius) + BallGameScreen.scaleFactor), 0 }
    };
    public short[] textureCoords = {64, 95, 96, 96, 64, 64, 96, 64};
    /**
     * Texture coordinates handed to rightBar; leftBar is given an equal array of its own.
     */
    public static short[] hintCoords = {64, 32, 64, 96, 127, 32, 127, 96, 64, 32, 127, 32, 64, 96, 127, 96, 127, 96, 127, 32, 64, 96, 64, 32, 127, 96, 64, 96, 127, 32, 64, 32};
    public short[] bottomCoords = {0, 118, 31, 118, 0, 64, 31, 64};

    public Board(BallGameScreen game) {
        short[] temp;

        this.game = game;
        // Must run before reset(), because reset calls selectCoords and that reads mesh and
        // meshIds.
        initMeshes();
        temp = new short[]{64, 32, 64, 96, 127, 32, 127, 96, 64, 32, 127, 32, 64, 96, 127, 96, 127, 96, 127, 32, 64, 96, 64, 32, 127, 96, 64, 96, 127, 32, 64, 32};
        leftBar = new Meter(game);
        leftBar.init(topY, lowerY, temp);
        rightBar = new Meter(game);
        rightBar.init(0, lowerY, hintCoords);
        timerBar = new Progress(game);
        timerBar.init(0, barHeight, bottomCoords);
        // The frame's half width is 14 ball radii and its half height one radius.
        buildFrame(BallGameScreen.ballRadius * (6 + 8), BallGameScreen.ballRadius);
        // Last, because it sets levels on leftBar, rightBar and timerBar, which must exist by now.
        reset();
    }

    /**
     * Brings the board back to no tilt, settled, all slots -1, initial bar levels and empty strip
     * coordinates; the balls in the old columns are dropped along with them.
     */
    public final void reset() {
        int col;

        tiltTransform.setIdentity();
        pieceTransform.setIdentity();
        minColumnHeight = 0;
        maxColumnHeight = 0;
        settled = true;
        angleZ = 0;
        angleX = 0;
        targetAngleZ = 0;
        targetAngleX = 0;
        sceneTransform.setIdentity();
        boardTransform.setIdentity();

        /* init column slot assignments */
        for (col = 0; col < columnSlots.length; col++) {
            columnSlots[col] = -1;
        }
        leftBar.setLevel(topY, lowerY);
        rightBar.setLevel(0, lowerY);
        timerBar.reset(0, barHeight);

        for (col = 0; col < 6; col++) {
            selectCoords(col, true);
        }

        /* free existing columns */
        if (columns != null) {
            for (col = 0; col < columns.length; col++) {
                columns[col] = null;
            }
            columns = null;
        }

        // Column ids match their array positions; getColumn looks columns up by direction.
        columns = new Axis[6];
        columns[0] = new Axis(this, 0, 0);
        columns[1] = new Axis(this, 1, 1);
        columns[2] = new Axis(this, 2, 2);
        columns[3] = new Axis(this, 3, 3);
        columns[4] = new Axis(this, 4, 4);
        columns[5] = new Axis(this, 5, 5);
    }

    /**
     * Order per call: cursor, one ease step, drawing, bar levels, then run removal, so a run is
     * still drawn in the call that removes it.
     */
    public final void update(float delta, float eye[]) {
        int col, run;
        int index;
        int count;
        float step;
        float level;
        Ball temp;

        cursor.move(0, eye, offset);

        // ease the rotation about x toward its target, snapping when close
        if (angleX != targetAngleX) {
            // Halves the remaining gap each frame. For example, a gap of 40 moves 20, then 10;
            // once a half-step is under 10 it jumps to the target and sets settled again.
            step = (targetAngleX - angleX) / 2;
            if (Math.abs(step) < 10) {
                settled = true;
                step = targetAngleX - angleX;
            }
            angleX += step;
            pieceTransform.rotateX(step);
        }

        // ease the rotation toward its target, snapping when close
        if (angleZ != targetAngleZ) {
            // Turns about z ease the same way; a 90-degree turn moves 45, 22.5 and 11.25, then
            // snaps the last 11.25, and the steps add up to the angle tiltTransform already took
            // in one go.
            step = (targetAngleZ - angleZ) / 2;
            if (Math.abs(step) < 10) {
                settled = true;
                step = targetAngleZ - angleZ;
            }
            angleZ += step;
            pieceTransform.rotateZ(step);
        }

        /* draw all columns */
        for (col = 0; col < columns.length; col++) {
            columns[col].draw(delta, eye);
        }

        updateBarLimits();
        leftBar.update(topY);
        // Height of the lowest side column in ball diameters plus scaleFactor; a minimum of 3
        // balls gives 6 * ballRadius + scaleFactor.
        level = (minColumnHeight * BallGameScreen.ballRadius) * 2.0f + BallGameScreen.scaleFactor;
        rightBar.update(level);

        // remove runs of at least runLength same-colored balls until none is left
        for (col = 0; col < 6; col++) {
            if (columns[col].size() > 0) {
                // Scans again from the bottom after every removal, since the balls that close up
                // over a gap can form a new run; it stops after a scan that finds none.
                for (boolean check = true; check;) {
                    index = 0;
                    count = 1;
                    // For example, colors A A B B B with runLength 3: the change at slot 2 leaves
                    // count 2, so index moves to 2, and the run ends at the top with count 3.
                    for (run = 1; run < columns[col].size(); run++) {
                        if (columns[col].getItem(index).colorIndex == columns[col].getItem(run).colorIndex) {
                            count++;
                        } else {
                            // Breaking keeps index and count on the finished run; a run reaching
                            // the top is instead caught after the loop.
                            if (count >= game.runLength) {
                                break;
                            }
                            index = run;
                            count = 1;
                        }
                    }

                    if (count >= game.runLength) {
                        check = true;
                    } else {
                        check = false;
                    }

                    if (check) {
                        rightBar.setColors(Meter.COLORS[columns[col].getItem(index).colorIndex], -1, 0.1f);
                        timerBar.setColors(Meter.COLORS[columns[col].getItem(index).colorIndex], -1, 0.05f);

                        // Removes from the top of the run down; after each removal every ball from
                        // index up is shifted once, so balls above the run get count shifts, one
                        // per place their index drops.
                        run = index + count;
                        for (run = run - 1; run >= index; run--) {
                            temp = columns[col].getItem(run);
                            columns[col].removeItemAt(run);
                            game.onBallScored(temp);

                            for (int i = index; i < columns[col].size(); i++) {
                                columns[col].getItem(i).shift(1);
                            }
                        }
                        updateBarLimits();
                        level = (minColumnHeight * BallGameScreen.ballRadius) * 2.0f + BallGameScreen.scaleFactor;
                        rightBar.update(level);
                        game.addBonus(count);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless settled, so transforms are only applied after the previous ease has
     * finished.
     */
    public final void transformColumns(Matrix2 matrix) {
        int col;
        if (!settled) {
            return;
        }
        for (col = 0; col < 6; col++) {
            columns[col].transform(matrix);
        }
    }

    public final void setTargetAngle(float degrees) {
        Matrix2 temp;

        if (!settled) {
            return;
        }
        // The rotation is applied on top of tiltTransform. pieceTransform starts from the old tilt
        // and angleZ restarts at 0, so update() eases it forward.
        temp = Factory.identity();
        temp.rotateZ(degrees);
        // Called while settled is still true, so it is not skipped; settled turns false only at
        // the end.
        transformColumns(temp);
        targetAngleZ = degrees;
        angleZ = 0;

        pieceTransform.setTo(tiltTransform);
        tiltTransform.rotateZ(degrees);

        // Columns facing 4 or 5 are left out of update.
        for (int col = 0; col < columns.length; col++) {
            if (columns[col].direction != 5 && columns[col].direction != 4) {
                columns[col].update(degrees);
            }
        }
        settled = false;
    }

    /**
     * Turns about x like setTargetAngle about z, but the columns facing 0 and 1 are skipped and
     * the rest get setProgress rather than update.
     */
    public final void setTargetX(float degrees) {
        Matrix2 temp;

        if (!settled) {
            return;
        }
        temp = Factory.identity();
        temp.rotateX(degrees);
        transformColumns(temp);
        targetAngleX = degrees;
        angleX = 0;

        pieceTransform.setTo(tiltTransform);
        tiltTransform.rotateX(degrees);

        for (int col = 0; col < columns.length; col++) {
            if (columns[col].direction != 1 && columns[col].direction != 0) {
                columns[col].setProgress(degrees);
            }
        }

        settled = false;
    }

    /**
     * Draws the frame with boardTransform, the guide strips with pieceTransform so they follow the
     * ease, then leftBar and rightBar; the texture units are set before each group.
     */
    public final void render(Renderer2 target) {
        game.texture1.enableUnit(3);
        game.texture1.selectUnit(2);
        target.renderScene(frameMesh, boardTransform);

        game.texture1.selectUnit(0);
        game.texture1.enableUnit(1);
        game.texture1.enableUnit(2);
        game.texture1.selectUnit(2);

        target.renderScene(mesh, pieceTransform);

        game.texture1.selectUnit(0);
        game.texture1.enableUnit(1);
        game.texture2.enableUnit(2);
        game.texture2.selectUnit(2);

        leftBar.render(target);
        rightBar.render(target);
        game.texture2.enableUnit(2);
        game.texture2.selectUnit(2);
    }

    /**
     * Gives timerBar the same level rightBar gets from the current minColumnHeight, on every call,
     * before drawing it.
     */
    public final void renderOverlay(Renderer2 target) {
        final float level = (minColumnHeight * BallGameScreen.ballRadius) * 2.0f + BallGameScreen.scaleFactor;
        timerBar.update(level);
        timerBar.render(target);
    }

    /**
     * Stacks the ball on the column facing ball.column, removing a finished run with sound event 3
     * and a bonus; the return value tells whether the column still fits.
     */
    public final boolean dropPiece(Ball ball) {
        boolean collapsed = false, doSound = true;
        Axis column;
        Ball piece;
        int last;
        int i;
        int run;

        column = getColumn(ball.column);
        column.addItem(ball);
        last = column.size() - 1;

        // Only the run ending at the new ball is counted; a column shorter than runLength cannot
        // hold a run that long.
        if (column.size() >= game.runLength) {
            // count same-colored balls below the new one
            run = 1;
            // For example, colors B A A with a new A and runLength 3: slots 2 and 1 match, slot 0
            // breaks, so run is 3 and slots 3, 2 and 1 go.
            for (i = last - 1; i >= 0; i--) {
                piece = column.getItem(i);
                if (ball.colorIndex != piece.colorIndex) {
                    break;
                }
                run++;
            }

            if (run >= game.runLength) {
                rightBar.setColors(Meter.COLORS[ball.colorIndex], -1, 0.05f);
                timerBar.setColors(Meter.COLORS[ball.colorIndex], -1, 0.05f);

                // Removing from the top keeps lower indices valid, and because the run ends at the
                // top ball there is nothing above it to shift.
                for (i = last; i > (last - run); i--) {
                    piece = column.getItem(i);
                    column.removeItemAt(i);
                    game.onBallScored(piece);
                }
                // The run's color is also removed from the rows the side columns still share after
                // the run is gone, and all removed balls count toward the bonus.
                updateBarLimits();
                // minColumnHeight was just refreshed, so this searches only rows below the new
                // lowest side column; limits are refreshed again afterwards because it can lower
                // them.
                final int removed = removeColumnPieces(ball.colorIndex);
                timerBar.reset((minColumnHeight * BallGameScreen.ballRadius) * 2 + BallGameScreen.scaleFactor);
                updateBarLimits();
                rightBar.update((minColumnHeight * BallGameScreen.ballRadius) * 2 + BallGameScreen.scaleFactor);
                BallGameScreen.playSoundEvent(3);
                game.addBonus(run + removed);
                collapsed = true;
            }
            // Any column of runLength or more skips sound event 1, whether or not a run was
            // removed.
            doSound = false;
        }

        if (doSound) {
            BallGameScreen.playSoundEvent(1);
        }
        // False only when no run was removed and the column holds more than ballsPerAxis balls; if
        // ballsPerAxis were 7, an eighth ball that finishes no run returns false.
        if ((collapsed) || (getColumn(ball.column).size() <= game.ballsPerAxis)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every ball of colorIndex from the rows below minColumnHeight in the columns facing 0
     * to 3 and returns how many went; minColumnHeight must be current.
     */
    private final int removeColumnPieces(int colorIndex) {
        int col, i;
        int total = 0, h, idx;
        Axis column;
        Ball piece;

        // only the rows shared by all four side columns are searched
        for (col = 0; col < 4; col++) {
            column = getColumn(col);
            h = column.size();
            idx = Math.min(minColumnHeight, h);
            // Walking down from the top of those rows means a removal moves only balls above i, so
            // rows still to check keep their indices; each removal shifts every ball above it
            // once.
            for (i = idx - 1; i >= 0; i--) {
                piece = column.getItem(i);
                if (piece.colorIndex == colorIndex) {
                    column.removeItemAt(i);
                    game.onBallScored(piece);
                    total++;
                    for (int j = i; j < column.size(); j++) {
                        column.getItem(j).shift(1);
                    }
                }
            }
        }
        return total;
    }

    /**
     * Removes the ball at row from each column facing 0 to 3 that is taller than row, adding one
     * bonus per such column, so addBonus receives 0 to 4.
     */
    public final void clearRow(int row) {
        Ball ball;
        int size;
        int cleared;
        int col;
        Axis column;

        cleared = 0;

        for (col = 0; col < 4; col++) {
            column = getColumn(col);
            size = column.size();

            if (size > row) {
                cleared++;
                ball = column.getItem(row);

                // Balls above row are shifted before the removal, while they still sit at size - 1
                // down to row + 1.
                if (size - 1 > row) {
                    for (int i = size - 1; i > row; i--) {
                        column.getItem(i).shift(1);
                    }
                }

                column.removeItemAt(row);
                game.onBallScored(ball);
            }
        }

        game.addBonus(cleared);

        // Entries above row move down one place, as the balls did; a row of 7 or more moves
        // nothing.
        for (int i = row; i < columnSlots.length - 1; i++) {
            columnSlots[i] = columnSlots[i + 1];
        }
    }

    /**
     * Returns the column now facing this direction; after 90-degree turns one always does.
     */
    public final Axis getColumn(int id) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].direction == id) {
                return columns[i];
            }
        }
        return null;
    }

    private final void updateBarLimits() {
        // Starts at 1000 so any side column smaller than that lowers it; with no side column found
        // it stays 1000.
        minColumnHeight = 1000;
        maxColumnHeight = 0;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].direction == 0 || columns[i].direction == 1 || columns[i].direction == 2 || columns[i].direction == 3) {
                minColumnHeight = Math.min(minColumnHeight, columns[i].size());
                maxColumnHeight = Math.max(maxColumnHeight, columns[i].size());
            }
        }
        // At a maximum of 6 or 7, leftBar gets -1 and 0xFFFF0000 with third argument 0.05 or 0.1,
        // but only while both its colors are still -1; any other maximum resets it to -1, -1 and
        // 0.
        if (maxColumnHeight == 6) {
            if (leftBar.fromColor == -1 && leftBar.toColor == -1) {
                leftBar.setColors(-1, 0xFFFF0000, 0.05f);
                return;
            }
        }
        else if (maxColumnHeight == 7) {
            if (leftBar.fromColor == -1 && leftBar.toColor == -1) {
                leftBar.setColors(-1, 0xFFFF0000, 0.1f);
                return;
            }
        }
        else {
            leftBar.setColors(-1, -1, 0.0f);
        }
    }

    private final void initMeshes() {
        int i;
        float halfD;

        halfD = BallGameScreen.ballRadius;

        // guide strips along +x, -x, +y, -y, +z and -z, starting at the ball radius
        float[] verts0 = {
            halfD, -1, 0, halfD + 7, -1, 0, halfD, 1, 0, halfD + 7, 1, 0, halfD, 0, -1, halfD + 7, 0, -1, halfD, 0, 1, halfD + 7, 0, 1
        };
        // Each strip is two crossing quads, 2 units wide and 7 long, reaching out along its axis
        // from the ball radius, one spread across each of the other two axes.
        float[] verts1 = {
            -halfD, -1, 0, -halfD - 7, -1, 0, -halfD, 1, 0, -halfD - 7, 1, 0, -halfD, 0, -1, -halfD - 7, 0, -1, -halfD, 0, 1, -halfD - 7, 0, 1
        };
        float[] verts2 = {
            1, halfD, 0, 1, halfD + 7, 0, -1, halfD, 0, -1, halfD + 7, 0, 0, halfD, 1, 0, halfD + 7, 1, 0, halfD, -1, 0, halfD + 7, -1
        };
        float[] verts3 = {
            1, -halfD, 0, 1, -halfD - 7, 0, -1, -halfD, 0, -1, -halfD - 7, 0, 0, -halfD, 1, 0, -halfD - 7, 1, 0, -halfD, -1, 0, -halfD - 7, -1
        };
        float[] verts4 = {
            1, 0, halfD, 1, 0, halfD + 7, -1, 0, halfD, -1, 0, halfD + 7, 0, 1, halfD, 0, 1, halfD + 7, 0, -1, halfD, 0, -1, halfD + 7
        };
        float[] verts5 = {
            1, 0, -halfD, 1, 0, -halfD - 7, -1, 0, -halfD, -1, 0, -halfD - 7, 0, 1, -halfD, 0, 1, -halfD - 7, 0, -1, -halfD, 0, -1, -halfD - 7
        };

        // Each strip's 24 floats, eight xyz vertices, are converted with Factory.toShort before
        // going into the mesh.
        short[] shorts0 = new short[24];
        for (i = 0; i < verts0.length; i++) {
            shorts0[i] = Factory.toShort(verts0[i]);
        }

        short[] shorts1 = new short[24];
        for (i = 0; i < verts1.length; i++) {
            shorts1[i] = Factory.toShort(verts1[i]);
        }

        short[] shorts2 = new short[24];
        for (i = 0; i < verts2.length; i++) {
            shorts2[i] = Factory.toShort(verts2[i]);
        }

        short[] shorts3 = new short[24];
        for (i = 0; i < verts3.length; i++) {
            shorts3[i] = Factory.toShort(verts3[i]);
        }

        short[] shorts4 = new short[24];
        for (i = 0; i < verts4.length; i++) {
            shorts4[i] = Factory.toShort(verts4[i]);
        }

        short[] shorts5 = new short[24];
        for (i = 0; i < verts5.length; i++) {
            shorts5[i] = Factory.toShort(verts5[i]);
        }

        mesh = Factory.createStrip(1, game.texture1, 48);
        // selectCoords(i, ...) swaps the texture coordinates of the strip stored under meshIds[i],
        // so the order of these calls decides which index is which strip.
        meshIds = new int[6];

        meshIds[0] = mesh.addVertices(shorts0, null, null, emptyCoords);
        meshIds[1] = mesh.addVertices(shorts1, null, null, emptyCoords);
        meshIds[2] = mesh.addVertices(shorts2, null, null, emptyCoords);
        meshIds[3] = mesh.addVertices(shorts3, null, null, emptyCoords);
        meshIds[4] = mesh.addVertices(shorts4, null, null, emptyCoords);
        meshIds[5] = mesh.addVertices(shorts5, null, null, emptyCoords);
    }

    /**
     * true selects the empty column's coordinates, and false the filled column's.
     */
    public final void selectCoords(int index, boolean empty) {
        short temp[] = null;

        if (empty) {
            temp = emptyCoords;
        } else {
            temp = filledCoords;
        }
        mesh.setTexCoordsAt(meshIds[index], temp);
    }

    /**
     * Builds a quad at z = -ballRadius centered at x = scaleFactor, y = 0, then three copies
     * turned about z, all with the same texture patch.
     */
    private final void buildFrame(float halfWidth, float halfHeight) {
        float[] vertices = {
            BallGameScreen.scaleFactor + (-1.0f * halfWidth), (-1.0f * halfHeight), -BallGameScreen.ballRadius,
            BallGameScreen.scaleFactor + (1.0f * halfWidth), (-1.0f * halfHeight), -BallGameScreen.ballRadius,
            BallGameScreen.scaleFactor + (-1.0f * halfWidth), (1.0f * halfHeight), -BallGameScreen.ballRadius,
            BallGameScreen.scaleFactor + (1.0f * halfWidth), (1.0f * halfHeight), -BallGameScreen.ballRadius,
        };
        short[] ff;

        // Room for the quad's 12 values and three turned copies; the loop fills only the first 12.
        ff = new short[vertices.length * 4];
        for (int i = 0; i < vertices.length; i++) {
            ff[i] = Factory.toShort(vertices[i]);
        }
        // copies of the first quad rotated by 90, 180 and 270 degrees about z
        ff[12] = (short) -Factory.toShort(vertices[1]);
        ff[13] = Factory.toShort(vertices[0]);
        ff[14] = Factory.toShort(vertices[2]);
        ff[15] = (short) -Factory.toShort(vertices[4]);
        ff[16] = Factory.toShort(vertices[3]);
        ff[17] = Factory.toShort(vertices[5]);
        ff[18] = (short) -Factory.toShort(vertices[7]);
        ff[19] = Factory.toShort(vertices[6]);
        ff[20] = Factory.toShort(vertices[8]);
        ff[21] = (short) -Factory.toShort(vertices[10]);
        ff[22] = Factory.toShort(vertices[9]);
        ff[23] = Factory.toShort(vertices[11]);
        ff[24] = (short) -Factory.toShort(vertices[0]);
        ff[25] = (short) -Factory.toShort(vertices[1]);
        ff[26] = Factory.toShort(vertices[2]);
        ff[27] = (short) -Factory.toShort(vertices[3]);
        ff[28] = (short) -Factory.toShort(vertices[4]);
        ff[29] = Factory.toShort(vertices[5]);
        ff[30] = (short) -Factory.toShort(vertices[6]);
        ff[31] = (short) -Factory.toShort(vertices[7]);
        ff[32] = Factory.toShort(vertices[8]);
        ff[33] = (short) -Factory.toShort(vertices[9]);
        ff[34] = (short) -Factory.toShort(vertices[10]);
        ff[35] = Factory.toShort(vertices[11]);
        ff[36] = Factory.toShort(vertices[1]);
        ff[37] = (short) -Factory.toShort(vertices[0]);
        ff[38] = Factory.toShort(vertices[2]);
        ff[39] = Factory.toShort(vertices[4]);
        ff[40] = (short) -Factory.toShort(vertices[3]);
        ff[41] = Factory.toShort(vertices[5]);
        ff[42] = Factory.toShort(vertices[7]);
        ff[43] = (short) -Factory.toShort(vertices[6]);
        ff[44] = Factory.toShort(vertices[8]);
        ff[45] = Factory.toShort(vertices[10]);
        ff[46] = (short) -Factory.toShort(vertices[9]);
        ff[47] = Factory.toShort(vertices[11]);

        short texCoords[];
        short quadCoords[];

        quadCoords = new short[]{16, 64, 16, 127, 31, 64, 31, 127};
        texCoords = new short[quadCoords.length * 4];
        // Steps by 8, one quad's four uv pairs, so all four quads get the same coordinates.
        for (int i = 0; i < texCoords.length; i += 8) {
            for (int j = 0; j < quadCoords.length; j++) {
                texCoords[i + j] = quadCoords[j];
            }
        }

        frameMesh = Factory.createMesh(ff, null, null, texCoords, 1, game.texture1);
    }

    public final void setCursor(Ball ball) {
        cursor = ball;
        cursor.setScale(-1, -1, BallGameScreen.scaleFactor);
        cursor.hasTexture = true;
        cursor.setRenderable(true, null);
        cursor.texCoords = textureCoords;

        // A null eye places the cursor once here; update moves it again with the eye it receives.
        cursor.move(0, null, offset);
    }
}
