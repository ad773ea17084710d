package com.torsarex.ehealth.bean;

/**
 * One multiple-choice question with its four answers A-D and the answer already given.
 */
public class QuestionBean {

	private String FQuestionId; // 题号
	private String FQuestion; // 题目
	private String A;
	private String B;
	private String C;
	private String D;
	/**
	 * Starts as "" so an unanswered question reads as empty. getValue still guards null in case
	 * the field is set to null later.
	 */
	private String value = ""; // 已选答案: "", "A", "B", "C" 或 "D"

	public String getFQuestionId() {
		return FQuestionId;
	}

	public String getFQuestion() {
		return FQuestion;
	}

	public String getA() {
		return A;
	}

	public String getB() {
		return B;
	}

	public String getC() {
		return C;
	}

	public String getD() {
		return D;
	}

	/**
	 * Never null: an unanswered question gives "".
	 */
	public String getValue() {
		return value == null ? "" : value;
	}

}
