/*
 * Keys and codes shared by the AI evaluation classes: the response map keys, the error mode "-1",
 * and the twelve mode codes stored as AIEvalMode's table values.
 */
package kd.sihc.soeem.formplugin.web.ai;

public interface EvalAiModeConstants {
  String MODE_KEY = "mode";

  String MODE_ERROR = "-1";
  String KEY_CONTENT = "content";
  String KEY_EVAL_OBJ_INFO = "selectEvalObjInfo";

  String MODE_ONE = "1";
  String MODE_TWO = "2";
  String MODE_THREE = "3";
  String MODE_FOUR = "4";
  String MODE_FIVE = "5";
  String MODE_SIX = "6";
  String MODE_SEVEN = "7";
  String MODE_EIGHT = "8";
  String MODE_NINE = "9";
  String MODE_TEN = "10";
  String MODE_ELEVEN = "11";
  String MODE_TWELVE = "12";
}
