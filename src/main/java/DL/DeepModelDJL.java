/*
 * Learns to predict the opponent's next action from a feature vector with a single-layer DJL
 * network. Training on buffered rows, or loading a saved model, switches `forward` from a random
 * guess to a prediction. The predictor's translator masks that prediction to the currently valid
 * actions. `save` and `load` share a directory path built at construction. Name, loss-type and
 * action-index fields are static, so every instance shares them.
 */
package DL;

import ai.djl.Device;
import ai.djl.MalformedModelException;
import ai.djl.Model;
import ai.djl.inference.Predictor;
import ai.djl.metric.Metrics;
import ai.djl.ndarray.NDArray;
import ai.djl.ndarray.NDList;
import ai.djl.ndarray.NDManager;
import ai.djl.ndarray.types.Shape;
import ai.djl.nn.Blocks;
import ai.djl.nn.SequentialBlock;
import ai.djl.nn.core.Linear;
import ai.djl.training.DefaultTrainingConfig;
import ai.djl.training.EasyTrain;
import ai.djl.training.Trainer;
import ai.djl.training.dataset.ArrayDataset;
import ai.djl.training.evaluator.Accuracy;
import ai.djl.training.initializer.ConstantInitializer;
import ai.djl.training.listener.TrainingListener;
import ai.djl.training.loss.Loss;
import ai.djl.training.optimizer.Optimizer;
import ai.djl.training.tracker.Tracker;
import ai.djl.translate.Batchifier;
import ai.djl.translate.TranslateException;
import ai.djl.translate.Translator;
import ai.djl.translate.TranslatorContext;

import enumerate.Action;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class DeepModelDJL {
    private static int seed = 123;
    private static float learningRate = 1e-3f;
    /**
     * Maps each `Action` to its position in `Action.values()`; it is filled at the end of the
     * constructor and read by `forward`.
     */
    private static HashMap<Action, Integer> actToIndex;
    /**
     * Width of the output layer, and the exclusive upper bound of the random fallback in
     * `forward`.
     */
    private static final int numOutputs = 56;
    private static final int n_epochs = 3;
    private static final String directory = "./data/aiData/ERHEA_PI_DJL";
    private static String oppName = "";
    private static String myName = "";
    private static String oppModelName = "";
    private Trainer trainer;
    private Model model;
    private Predictor<MaskedInput, Integer> predictor;
    private String pathNameAnddir;
    private String pathNameNodir;
    private int inputSize;
    private boolean isLoad = false;
    private static String lossType = "";

    /**
     * Pairs one feature vector with the output indices of the actions allowed right now, for the
     * translator to read back after inference.
     */
    private class MaskedInput {
        private float[] input_info;
        private ArrayList<Integer> validActs;
        /**
         * Each action is turned into its index through the given map, keeping the order of
         * `validActs`.
         */
        public MaskedInput(float[] input_info, LinkedList<Action> validActs, HashMap<Action, Integer> actionIntegerHashMap) {
            this.input_info = input_info;
            this.validActs = new ArrayList<>(validActs.size());
            for (Action i : validActs) {
                this.validActs.add(actionIntegerHashMap.get(i));
            }
        }

        @Override
        public String toString() {
            System.out.println("input_info.length: " + input_info.length);
            for (float f : input_info) {
                System.out.print(f);
                System.out.print(" ");
            }
            System.out.println();
            System.out.println("input_info is done");
            return "MaskedInput{" +
                    "input_info=" + Arrays.toString(input_info) +
                    '}';
        }

        public float[] getInput_info() {
            return input_info;
        }

        public void setInput_info(float[] input_info) {
            this.input_info = input_info;
        }

        public ArrayList<Integer> getValidActs() {
            return validActs;
        }

        public void setValidActs(ArrayList<Integer> validActs) {
            this.validActs = validActs;
        }

        /**
         * Only prints the given array and its length; unlike the other `toString`, it returns
         * nothing.
         */
        public void toString(float[] toFloatArray) {
            System.out.println("toFloatArray.length: " + toFloatArray.length);
            for (float f : toFloatArray) {
                System.out.print(f);
                System.out.print(" ");
            }
            System.out.println();
            System.out.println("toFloatArray is done");

        }
    }


    /**
     * These assignments write static fields, so a newer instance changes them for all instances;
     * each instance's paths are still fixed from the values current at this point.
     */
    public DeepModelDJL(int input_size, String myName, String oppName, String lossType) {
        this.myName = myName;
        this.oppName = oppName;
        this.lossType = lossType;
        oppModelName = "oppModelDJL";
        oppModelName = this.lossType + "-" + oppModelName;
        inputSize = input_size;
        System.out.println("Create " + this.lossType +" Model!");

        model = initModel(input_size, numOutputs);
        trainer = initTrainer(learningRate);
        predictor = initPredictor();
        pathNameAnddir = directory + "/" + getPathName();
        pathNameNodir = getPathName();

        actToIndex = new HashMap<>();
        for (int i = 0; i < Action.values().length; i++) {
            actToIndex.put(Action.values()[i], i);
        }
    }

    private Predictor<MaskedInput, Integer> initPredictor () {
        return model.newPredictor(getTranslator());
    }

    private Translator<MaskedInput, Integer> getTranslator() {
        return new Translator<MaskedInput, Integer> (){
            // `processInput` stores the call's input here and `processOutput` reads it, so the two
            // must run in that order for the same prediction.
            MaskedInput maskedInput;

            @Override
            public Batchifier getBatchifier() {
                // With no batchifier the 1-D input goes in as is; the flatten block makes it a batch
                // of one, so softmax runs along the last (action) axis of the (1, 56) output.
                return null;
            }
            @Override
            public Integer processOutput(TranslatorContext translatorContext, NDList ndList) throws Exception {
                // pick the most probable action among the valid ones only
                float[] output = ndList.singletonOrThrow().softmax(-1).toFloatArray();
                // `Float.MIN_VALUE` is the smallest positive float, so any positive probability
                // beats it; with no valid actions the result stays -1.
                float max = Float.MIN_VALUE;
                int index = -1;
                // Example: probabilities [0.1, 0.7, 0.2] with valid indices {0, 2} return 2; on a
                // tie the first index wins because the test is strict.
                for (Integer i : maskedInput.getValidActs()) {
                    if(output[i] > max) {
                        max = output[i];
                        index = i;
                    }
                }
                return index;
            }

            @Override
            public NDList processInput(TranslatorContext translatorContext, MaskedInput maskedInput) throws Exception {
                this.maskedInput = maskedInput;
                NDArray ndArray = translatorContext.getNDManager().create(maskedInput.getInput_info());
                return new NDList(ndArray);
            }
        };
    }


    private Trainer initTrainer(float learningRate) {
        Tracker lrt = Tracker.fixed(learningRate);
        Optimizer adam =
                Optimizer.adam()
                        .optLearningRateTracker(lrt)
                        .optBeta1(0.99f)
                        .optBeta2(0.999f)
                        .optEpsilon(1e-8f)
                        .build();
        // Labels are action indices given as floats; this loss treats each as the class of its
        // row.
        Loss loss = Loss.softmaxCrossEntropyLoss();


        DefaultTrainingConfig config =
                new DefaultTrainingConfig(loss)
                        .optOptimizer(adam)
                        .optDevices(new Device[] {Device.cpu()})
                        .addEvaluator(new Accuracy())
                        .addTrainingListeners(TrainingListener.Defaults.logging());

        Trainer trainer = model.newTrainer(config);
        trainer.setMetrics(new Metrics());

        return trainer;
    }

    /**
     * Input is flattened to `input_size` and fed to one fully connected layer of `numOutput`
     * units.
     */
    private Model initModel(int input_size, int numOutput) {
        SequentialBlock net = new SequentialBlock();
        net.add(Blocks.batchFlattenBlock(input_size));
        net.add(Linear.builder().setUnits(numOutput).optBias(true).build());
        // Every weight and bias starts at 1, so before training all output units compute the same
        // value for a given input.
        net.setInitializer(new ConstantInitializer(1), parameter -> true);
        Model model = Model.newInstance("mlp");
        model.setBlock(net);
        return model;
    }

    /**
     * Only the current states and the opponent's chosen actions reach training; the other
     * arguments are not used here.
     */
    public void train(float[][] cur_input_info, float[][] nx_input_info, float[] sel_actions, float[] opp_sel_actions, float win_signal) {
        System.out.println(cur_input_info.length);
        System.out.println(opp_sel_actions.length);
        train_sl(cur_input_info, opp_sel_actions);
    }

    public void train_sl(float[][] cur_input_info, float[] opp_sel_actions) {
        NDManager ndManager = NDManager.newBaseManager();
        int bufferSize = opp_sel_actions.length;
        // Declares the input shape as the whole buffer at once, matching the single batch used
        // below.
        trainer.initialize(new Shape(bufferSize, inputSize));

        NDArray curInputND = ndManager.create(cur_input_info);
        NDArray oppActionND = ndManager.create(opp_sel_actions);

        ArrayDataset trainIter = new ArrayDataset.Builder()
                .setData(curInputND)
                .optLabels(oppActionND)
                .setSampling(bufferSize, false)
                .build();

        try {
            EasyTrain.fit(trainer, n_epochs, trainIter, null);
            // Predictions are enabled only if fitting finishes without an exception.
            isLoad = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the arrays created for this call.
        ndManager.close();
    }


    public int forward(float[] input_info, LinkedList<Action> validActs){
        try {
            // The untrained fallback lies in [0, numOutputs) and does not consult validActs.
            return isLoad ? predictor.predict(new MaskedInput(input_info, validActs, actToIndex)) : (int) (Math.random() * numOutputs);
        } catch (TranslateException e) {
            e.printStackTrace();
            System.err.println("forward error!!!");
        }
        // Reached only after a prediction error, so failures yield action index 0.
        return 0;
    }


    /**
     * Example: names "A" and "B" with loss type "L" give "A-B-L-oppModelDJL"; an empty name drops
     * its part and hyphen.
     */
    private String getPathName() {
        String myName = "".equals(this.myName) ? "" : this.myName + "-";
        String oppName = "".equals(this.oppName) ? "" : this.oppName + "-";
        return myName + oppName + oppModelName;
    }

    public void save() {
        try {
            Path modelDir = Paths.get(pathNameAnddir);
            Files.createDirectories(modelDir);
            // Parameters are written under the prefix "Last", which `load` reads back.
            model.save(modelDir, "Last");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void load() {
        try {
            Path modelDir = Paths.get(pathNameAnddir);
            try {
                model.load(modelDir, "Last");
                // Set only when loading succeeds; other exceptions are swallowed silently, leaving
                // the random fallback active.
                isLoad = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MalformedModelException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }


}
