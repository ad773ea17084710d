/*
 * Pairs a question id with its answer as two unchecked strings; toString prints both, and each is
 * null until set.
 */
package com.torsarex.ehealth.bean;

public class QuestionAnswer {

	private String FQuestionId;
	private String FAnswer;
	public String getFQuestionId() {
		return FQuestionId;
	}
	public void setFQuestionId(String fQuestionId) {
		FQuestionId = fQuestionId;
	}
	public String getFAnswer() {
		return FAnswer;
	}
	public void setFAnswer(String fAnswer) {
		FAnswer = fAnswer;
	}
	@Override
	public String toString() {
		return "QuestionAnswer [FQuestionId=" + FQuestionId + ", FAnswer="
				+ FAnswer + "]";
	}

	
	
}
