/*
 * Generates random arithmetic quiz questions for the game screens. initGameDataByType picks a
 * question mix by type number and hands the work to private generators. Each generator loops
 * drawing random operands and keeps only candidates whose answer stays within the range. It also
 * rejects repeated subjects through isExist until it has the requested count. Each question is a
 * CaculatorModel holding the printed subject, which ends in "=", and its integer answer.
 */
package com.talmetra.game.caculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 *  数学游戏工具类
 *
 */
public class CaculatorUtils {
    /**
     * Range bounds passed as min and max to the generators. Operands come from nextInt(max), so
     * the top value can only be reached with min 1.
     */
    public static final int MIN_1 = 1;
    public static final int MIN_0 = 0;
    public static final int MAX_20 = 20;
    public static final int MAX_100 = 100;

    /**
     * Maps a game type to 20 questions. Types 0 and 1 mix 7 subtractions, 7 additions and 6
     * combined add/subtract questions up to 20 or 100, then shuffle them so the kinds interleave.
     * Types 2 and 3 are multiplications with products up to 20 or 100, and type 4 is combined
     * multiply/divide up to 100. Any other type returns an empty list.
     */
    public static List<CaculatorModel> initGameDataByType(int type) {
        List<CaculatorModel> list = new ArrayList<CaculatorModel>();
        if (type == 0) {
            List<CaculatorModel> m1 = subtraction(MIN_0, MAX_20, 7);
            list.addAll(m1);
            List<CaculatorModel> m2 = addition(MIN_0, MAX_20, 7);
            list.addAll(m2);
            List<CaculatorModel> m3 = addAndSubtract(MIN_0, MAX_20, 6);
            list.addAll(m3);
            Collections.shuffle(list);
        } else if (type == 1) {
            List<CaculatorModel> m1 = subtraction(MIN_0, MAX_100, 7);
            list.addAll(m1);
            List<CaculatorModel> m2 = addition(MIN_0, MAX_100, 7);
            list.addAll(m2);
            List<CaculatorModel> m3 = addAndSubtract(MIN_0, MAX_100, 6);
            list.addAll(m3);
            Collections.shuffle(list);
        } else if (type == 2) {
            list = multiplication(MIN_1, MAX_20, 20);
        } else if (type == 3) {
            list = multiplication(MIN_1, MAX_100, 20);
        } else if (type == 4) {
            list = multiplicationAndDivision(MIN_1, MAX_100, 20);
        }
        return list;
    }

    /**
     * 生成混合加减的算题
     *
     * @param number 一共多少道
     */
    private static List<CaculatorModel> addAndSubtract(int min, int max, int number) {
        List<CaculatorModel> list = new ArrayList<CaculatorModel>();
        while (list.size() < number) {
            Random random = new Random();
            // nextInt(max) gives 0 to max-1. The modulo folds that into max-min+1 slots, and min
            // shifts it up. With min 0 and max 20 this yields 0 to 19, and with min 1 and max 20
            // it yields 1 to 20.
            int f = random.nextInt(max) % (max - min + 1) + min;
            int ss = random.nextInt(max) % (max - min + 1) + min;
            int t = random.nextInt(max) % (max - min + 1) + min;
            // All three operands must differ; otherwise the loop discards the draw and tries
            // again.
            if (f != ss && f != t && ss != t) {
                int mAdd = f + ss;
                String subject = f + "+" + ss + "-" + t + "=";
                int all = mAdd - t;
                // A negative result is turned into a question that reads the other way round. For
                // f 3, ss 5 and t 12, the sum minus t is -4, so the subject becomes "12-3-5=" with
                // answer 4.
                if (all < 0) {
                    subject = t + "-" + f + "-" + ss + "=";
                }
                int answer = Math.abs(all);
                CaculatorModel mCaculatorModel = new CaculatorModel();
                // Large sums can push the result past max, and such a candidate is dropped. For
                // example, 15+12-1 gives 26, which is rejected when max is 20.
                if (answer <= max) {
                    mCaculatorModel.setmAnswer(answer);
                    mCaculatorModel.setmSubject(subject);
                    // isExist judges duplicates by subject text, so the loop keeps going until it
                    // holds number distinct questions.
                    if (!isExist(list, mCaculatorModel)) {
                        list.add(mCaculatorModel);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 生成加法的算题
     *
     * @param number 一共多少道
     */
    private static List<CaculatorModel> addition(int min, int max, int number) {
        List<CaculatorModel> models = new ArrayList<CaculatorModel>();
        while (models.size() < number) {
            CaculatorModel mCaculatorModel = new CaculatorModel();
            Random random = new Random();
            int f = random.nextInt(max) % (max - min + 1) + min;
            int ss = random.nextInt(max) % (max - min + 1) + min;
            String subject = f + "+" + ss + "=";
            mCaculatorModel.setmSubject(subject);
            int tt = f + ss;
            // Only sums within max are kept, so 12+9 is rejected when max is 20. The model's
            // subject is already set, but the model is simply discarded.
            if (tt <= max) {
                mCaculatorModel.setmAnswer(tt);
                if (!isExist(models, mCaculatorModel)) {
                    models.add(mCaculatorModel);
                }
            }
        }
        return models;
    }

    /**
     * 生成减法的算题
     *
     * @param number 一共多少道
     */
    private static List<CaculatorModel> subtraction(int min, int max, int number) {
        List<CaculatorModel> models = new ArrayList<CaculatorModel>();
        while (models.size() < number) {
            CaculatorModel mCaculatorModel = new CaculatorModel();
            Random random = new Random();
            int f = random.nextInt(max) % (max - min + 1) + min;
            int ss = random.nextInt(max) % (max - min + 1) + min;
            // Swapping puts the larger operand first, so the difference is never negative.
            if (ss > f) {
                int temp = f;
                f = ss;
                ss = temp;
            }
            String subject = f + "-" + ss + "=";
            mCaculatorModel.setmSubject(subject);
            int tt = f - ss;
            if (tt <= max) {
                mCaculatorModel.setmAnswer(tt);
                if (!isExist(models, mCaculatorModel)) {
                    models.add(mCaculatorModel);
                }
            }
        }
        return models;
    }

    /**
     * 生成乘法的算题
     *
     * @param number 一共多少道
     */
    private static List<CaculatorModel> multiplication(int min, int max, int number) {
        List<CaculatorModel> models = new ArrayList<CaculatorModel>();
        while (models.size() < number) {
            CaculatorModel mCaculatorModel = new CaculatorModel();
            Random random = new Random();
            int f = random.nextInt(max) % (max - min + 1) + min;
            int ss = random.nextInt(max) % (max - min + 1) + min;
            int tt = f * ss;
            // Only products up to max are kept. With min 1 and max 20, the pair 4 and 5 survives,
            // while 5 and 5 does not.
            if (tt <= max) {
                String subject = f + "×" + ss + "=";
                mCaculatorModel.setmAnswer(tt);
                mCaculatorModel.setmSubject(subject);
                if (!isExist(models, mCaculatorModel)) {
                    models.add(mCaculatorModel);
                }

            }
        }
        return models;
    }

    /**
     * 生成除法的算题
     *
     * @param number 计算题数量
     */
    private static List<CaculatorModel> division(int min, int max, int number) {
        List<CaculatorModel> models = new ArrayList<CaculatorModel>();
        while (models.size() < number) {
            CaculatorModel mCaculatorModel = new CaculatorModel();
            Random random = new Random();
            int f = random.nextInt(max) % (max - min + 1) + min;
            int ss = random.nextInt(max) % (max - min + 1) + min;
            // Skips a zero divisor and any pair that does not divide evenly, so every answer is a
            // whole number. For example, 36 and 8 is redrawn, while 36 and 9 gives 4.
            if (ss == 0 || f % ss != 0) {
                continue;
            }
            int answer = f / ss;
            if (answer > max) {
                continue;
            }
            String subject = f + "÷" + ss + "=";
            mCaculatorModel.setmAnswer(answer);
            mCaculatorModel.setmSubject(subject);
            if (!isExist(models, mCaculatorModel)) {
                models.add(mCaculatorModel);
            }
        }
        return models;
    }

    /**
     * 生成乘除法混合的算题
     *
     * @param number 计算题数量
     */
    private static List<CaculatorModel> multiplicationAndDivision(int min, int max, int number) {
        List<CaculatorModel> list = new ArrayList<CaculatorModel>();
        while (list.size() < number) {
            Random random = new Random();
            int f = random.nextInt(max) % (max - min + 1) + min;
            int ss = random.nextInt(max) % (max - min + 1) + min;
            int t = random.nextInt(max) % (max - min + 1) + min;
            // The t != 0 test guards the modulo and division below, and all three operands must
            // also differ.
            if (t != 0 && f != ss && f != t && ss != t) {
                int mutiValue = f * ss;
                // Only products that t divides evenly pass. For f 4, ss 6 and t 3, the product is
                // 24 and 24 % 3 is 0, so "4×6÷3=" is kept with answer 8.
                if (mutiValue % t == 0) {
                    int answer = mutiValue / t;
                    if (answer <= max) {
                        CaculatorModel mCaculatorModel = new CaculatorModel();
                        String subject = f + "×" + ss + "÷" + t + "=";
                        mCaculatorModel.setmAnswer(answer);
                        mCaculatorModel.setmSubject(subject);
                        if (!isExist(list, mCaculatorModel)) {
                            list.add(mCaculatorModel);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true as soon as a stored model's subject equals the subject of m; answers are not
     * compared.
     */
    private static boolean isExist(List<CaculatorModel> models, CaculatorModel m) {
        boolean isExist = false;
        for (CaculatorModel mCaculatorModel : models) {
            if (mCaculatorModel.getmSubject().equals(m.getmSubject())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Builds several sample sets through the generators. Only the last one, combined
     * multiply/divide questions from a 1 to 20 range, is printed, each as subject followed by
     * answer.
     */
    public static void main(String[] args) {
        List<CaculatorModel> all = new ArrayList<CaculatorModel>();
        List<CaculatorModel> m1 = subtraction(MIN_0, MAX_20, 7);
        all.addAll(m1);
        List<CaculatorModel> m2 = addition(MIN_0, MAX_20, 7);
        all.addAll(m2);
        List<CaculatorModel> m3 = addAndSubtract(MIN_0, MAX_20, 6);
        all.addAll(m3);
        Collections.shuffle(all);
        multiplication(MIN_0, MAX_20, 20);
        List<CaculatorModel> m5 = multiplication(MIN_1, MAX_100, 100);
        Collections.shuffle(m5);
        m5.subList(0, 20);
        division(MIN_1, MAX_100, 100);
        List<CaculatorModel> m7 = multiplicationAndDivision(MIN_1, MAX_20, 20);
        for (CaculatorModel m : m7) {
            System.out.println(m.getmSubject() + m.getmAnswer());
        }
    }
}
