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
	private String value = ""; // 已选答案: "", "A", "B", "C" 或 "D"

	public String getFQuestionId() {
		return FQuestionId;
	}

	public void setFQuestionId(String fQuestionId) {
		FQuestionId = fQuestionId;
	}

	public String getFQuestion() {
		return FQuestion;
	}

	public void setFQuestion(String fQuestion) {
		FQuestion = fQuestion;
	}

	public String getA() {
		return A;
	}

	public void setA(String a) {
		A = a;
	}

	public String getB() {
		return B;
	}

	public void setB(String b) {
		B = b;
	}

	public String getC() {
		return C;
	}

	public void setC(String c) {
		C = c;
	}

	public String getD() {
		return D;
	}

	public void setD(String d) {
		D = d;
	}

	/**
	 * Never null: an unanswered question gives "".
	 */
	public String getValue() {
		return value == null ? "" : value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "QuestionBean [FQuestionId=" + FQuestionId + ", FQuestion="
				+ FQuestion + ", A=" + A + ", B=" + B + ", C=" + C + ", D=" + D
				+ ", value=" + value + "]";
	}

}
