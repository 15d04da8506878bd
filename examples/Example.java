/*
 * Trains a DeepModelDJL for 30 rounds on four rows that pair two one-hot situations with the
 * opponent's action ordinals. It then prints the predicted action for each situation among three
 * valid ones. Finally it saves the model, loads a fresh model built with the same arguments, and
 * prints both predictions again.
 */
import DL.DeepModelDJL;
import enumerate.Action;

import java.util.Arrays;
import java.util.LinkedList;

/** The caller's part: train on an opponent's rounds, predict its next action, save and load. */
public class Example {
    public static void main(String[] args) {
        float[] near = {1, 0, 0, 0};
        float[] far = {0, 1, 0, 0};
        // The opponent answers "near" with THROW_A and "far" with DASH.
        float[][] rows = {near, far, near, far};
        // Labels are float ordinals in the same order as rows, so oppActs[i] labels rows[i].
        float[] oppActs = {Action.THROW_A.ordinal(), Action.DASH.ordinal(),
                Action.THROW_A.ordinal(), Action.DASH.ordinal()};
        LinkedList<Action> valid = new LinkedList<>(Arrays.asList(Action.STAND_A, Action.THROW_A, Action.DASH));

        DeepModelDJL model = new DeepModelDJL(4, "Me", "Opp", "CE");
        for (int round = 0; round < 30; round++) {
            model.train(rows, rows, new float[rows.length], oppActs, 1);
        }
        // forward's result is read as an Action ordinal to print its name.
        System.out.println("near -> " + Action.values()[model.forward(near, valid)]);
        System.out.println("far  -> " + Action.values()[model.forward(far, valid)]);
        model.save();

        // The same size, names and "CE" as model, so load reads the files that save wrote.
        DeepModelDJL loaded = new DeepModelDJL(4, "Me", "Opp", "CE");
        loaded.load();
        System.out.println("loaded near -> " + Action.values()[loaded.forward(near, valid)]);
        System.out.println("loaded far  -> " + Action.values()[loaded.forward(far, valid)]);
    }
}
