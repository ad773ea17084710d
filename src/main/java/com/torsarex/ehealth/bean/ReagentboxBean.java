/*
 * Carries one reagent box record as plain strings and an int, with a getter and setter per field
 * and no logic between them. Four stages (questionnaire, sample, genereport, reagentbox) each have
 * a state field paired with a statetime field, while geneanalysis has only a statetime. Nothing is
 * parsed, checked or converted, so state codes and times keep whatever text the caller sets.
 * Fields have package access, so code in the same package can write them without going through the
 * setters.
 */
package com.torsarex.ehealth.bean;

public class ReagentboxBean {
    	/**
    	 * Twelve String fields declared in one statement; all start as null and the class requires
    	 * none of them.
    	 */
    	String fquestionnairestatetime,
    	fuserid,
    	fsamplestate,
    	fboxid,
    	fgenereportstatetime,
    	fquestionnairestate,
    	fsamplereson,
    	fgenereportstate,
    	freagentboxstate,
    	freagentboxstatetime,
    	fsamplestatetime,
    	fgeneanalysisstatetime;
    	
    	
    	/**
    	 * Declared apart from the group above and, unlike it, left out of toString, as is boxtype.
    	 */
    	String fqrcode;
		/**
		 * An unset box type reads as 0, the int default, so 0 cannot tell a missing value from a
		 * real one.
		 */
		int boxtype;
    	
    	
    	
    	public String getFqrcode() {
			return fqrcode;
		}
		public void setFqrcode(String fqrcode) {
			this.fqrcode = fqrcode;
		}
		public int getBoxtype() {
			return boxtype;
		}
		public void setBoxtype(int boxtype) {
			this.boxtype = boxtype;
		}
		public String getFquestionnairestatetime() {
			return fquestionnairestatetime;
		}
		public void setFquestionnairestatetime(String fquestionnairestatetime) {
			this.fquestionnairestatetime = fquestionnairestatetime;
		}
		public String getFuserid() {
			return fuserid;
		}
		public void setFuserid(String fuserid) {
			this.fuserid = fuserid;
		}
		public String getFsamplestate() {
			return fsamplestate;
		}
		public void setFsamplestate(String fsamplestate) {
			this.fsamplestate = fsamplestate;
		}
		public String getFboxid() {
			return fboxid;
		}
		public void setFboxid(String fboxid) {
			this.fboxid = fboxid;
		}
		public String getFgenereportstatetime() {
			return fgenereportstatetime;
		}
		public void setFgenereportstatetime(String fgenereportstatetime) {
			this.fgenereportstatetime = fgenereportstatetime;
		}
		public String getFquestionnairestate() {
			return fquestionnairestate;
		}
		public void setFquestionnairestate(String fquestionnairestate) {
			this.fquestionnairestate = fquestionnairestate;
		}
		public String getFsamplereson() {
			return fsamplereson;
		}
		public void setFsamplereson(String fsamplereson) {
			this.fsamplereson = fsamplereson;
		}
		public String getFgenereportstate() {
			return fgenereportstate;
		}
		public void setFgenereportstate(String fgenereportstate) {
			this.fgenereportstate = fgenereportstate;
		}
		public String getFreagentboxstate() {
			return freagentboxstate;
		}
		public void setFreagentboxstate(String freagentboxstate) {
			this.freagentboxstate = freagentboxstate;
		}
		public String getFreagentboxstatetime() {
			return freagentboxstatetime;
		}
		public void setFreagentboxstatetime(String freagentboxstatetime) {
			this.freagentboxstatetime = freagentboxstatetime;
		}
		public String getFsamplestatetime() {
			return fsamplestatetime;
		}
		public void setFsamplestatetime(String fsamplestatetime) {
			this.fsamplestatetime = fsamplestatetime;
		}
		public String getFgeneanalysisstatetime() {
			return fgeneanalysisstatetime;
		}
		public void setFgeneanalysisstatetime(String fgeneanalysisstatetime) {
			this.fgeneanalysisstatetime = fgeneanalysisstatetime;
		}
		
		
		/**
		 * Prints the twelve grouped fields in declaration order; fqrcode and boxtype do not
		 * appear, and null fields show as the text null.
		 */
		@Override
		public String toString(){
			return "ReagentboxBean [fquestionnairestatetime=" + fquestionnairestatetime
					+ ", fuserid=" + fuserid + ", fsamplestate=" + fsamplestate
					+ ", fboxid=" + fboxid + ", fgenereportstatetime="
					+ fgenereportstatetime + ", fquestionnairestate="
					+ fquestionnairestate + ", fsamplereson=" + fsamplereson
					+ ", fgenereportstate=" + fgenereportstate
					+ ", freagentboxstate=" + freagentboxstate
					+ ", freagentboxstatetime=" + freagentboxstatetime
					+ ", fsamplestatetime=" + fsamplestatetime
					+ ", fgeneanalysisstatetime=" + fgeneanalysisstatetime
					+  "]";
		}
    	
    	
}
