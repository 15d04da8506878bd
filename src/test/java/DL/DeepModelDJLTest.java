/*
 * Tests DeepModelDJL through its public calls. A helper trains every model the same way, and the
 * tests check three things: predictions restricted to a valid-action list, the params file that
 * save writes and its reload into a fresh model, and load on a name pair that was never saved.
 * Each test uses its own name pair, so it reads and writes only its own model directory.
 */
package DL;

import enumerate.Action;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;

import static org.junit.jupiter.api.Assertions.*;

class DeepModelDJLTest {
    private static final float[] NEAR = {1, 0, 0, 0};
    private static final float[] FAR = {0, 1, 0, 0};
    private static final LinkedList<Action> VALID =
            new LinkedList<>(Arrays.asList(Action.STAND_A, Action.THROW_A, Action.DASH));

    /** Trains the opponent to answer NEAR with THROW_A and FAR with DASH, as the game AI does each round. */
    private static DeepModelDJL trained(String myName, String oppName) {
        DeepModelDJL model = new DeepModelDJL(4, myName, oppName, "CE");
        float[][] rows = {NEAR, FAR, NEAR, FAR};
        float[] oppActs = {Action.THROW_A.ordinal(), Action.DASH.ordinal(), Action.THROW_A.ordinal(), Action.DASH.ordinal()};
        for (int round = 0; round < 30; round++) {
            // Each round passes the same rows as both first arguments, a zero per row, and 1.
            // Thirty rounds is the training these assertions rely on.
            model.train(rows, rows, new float[rows.length], oppActs, 1);
        }
        return model;
    }

    @Test
    void trainedModelPredictsEachSituationsOwnActionAmongValidOnes() {
        DeepModelDJL model = trained("TrainMe", "TrainOpp");
        assertEquals(Action.THROW_A.ordinal(), model.forward(NEAR, VALID));
        assertEquals(Action.DASH.ordinal(), model.forward(FAR, VALID));
        LinkedList<Action> withoutLearnt = new LinkedList<>(Arrays.asList(Action.STAND_A, Action.CROUCH_B));
        // Neither learnt action is allowed here, so only membership in the list is checked, not
        // which action is picked.
        assertTrue(withoutLearnt.contains(Action.values()[model.forward(NEAR, withoutLearnt)]));
        // For a trained model, an empty valid list is expected to give -1.
        assertEquals(-1, model.forward(NEAR, new LinkedList<>()));
    }

    @Test
    void savedModelLoadsIntoFreshModelAndPredictsTheSame() {
        trained("SaveMe", "SaveOpp").save();
        // The expected directory joins my name, the opponent name and "CE"; Last-0000.params is
        // the file checked.
        assertTrue(Files.exists(Paths.get("./data/aiData/ERHEA_PI_DJL/SaveMe-SaveOpp-CE-oppModelDJL/Last-0000.params")));

        DeepModelDJL loaded = new DeepModelDJL(4, "SaveMe", "SaveOpp", "CE");
        loaded.load();
        assertEquals(Action.THROW_A.ordinal(), loaded.forward(NEAR, VALID));
        assertEquals(Action.DASH.ordinal(), loaded.forward(FAR, VALID));
    }

    @Test
    void loadingNeverSavedModelLeavesItUntrained() {
        DeepModelDJL model = new DeepModelDJL(4, "NeverSavedMe", "NeverSavedOpp", "CE");
        assertDoesNotThrow(model::load);
        // Untrained, it answers a random index even with no valid action; a trained model gives -1.
        int guess = model.forward(NEAR, new LinkedList<>());
        // 56 is the number of Action constants, so the guess must be an ordinal of some action.
        assertTrue(guess >= 0 && guess < 56, "untrained guess " + guess);
    }
}
