/*
 * Wraps a server reply given as a JSONObject: the constructor maps its status onto the inner
 * Status and keeps its result as raw text, which the getters then expose. A login-info error code
 * makes the constructor throw UserLoginInfoErrorException, so no instance exists for such replies.
 */
package com.torsarex.ehealth.bean;

import com.google.gson.Gson;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultData implements Serializable {

    public static final int CODE_SUCCESS = 200;
    public static final int USER_LOGININFO_ERROR = 1022;
    public static final int UESR_inexistence_ERROR = 2303;

    /**
     * Defaults to code -1, so a reply without status is not a success and getMsg returns the text
     * null.
     */
    private Status status = new Status();
    private String result;

    public ResultData(JSONObject content) throws UserLoginInfoErrorException {
        // A JSONException from either read is printed and swallowed; fields set before it keep
        // their values.
        try {
            System.out.println("result:"+content.opt("status"));
            if(!content.isNull("status"))
                status = new Gson().fromJson(content.getString("status"), Status.class);
            if(!content.isNull("result"))
                result = content.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Checked only after parsing, so a status with code 1022 throws even when result was read.
        if(status.getCode() == USER_LOGININFO_ERROR){
            throw new UserLoginInfoErrorException();
        }
    }

    public boolean isSuccess(){
        return status.getCode() == CODE_SUCCESS;
    }

    public String getMsg(){
        return status.getMsg() != null ? status.getMsg() : "null";
    }

    public int getCode(){
    	return status.getCode();
    }

    public String getResult(){
        return result;
    }
    
    public Status getStatus(){
    	return status;
    }

    class Status implements Serializable {
        private int code = -1;
        private String msg;
        private String sysdate;
        
        
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getSysdate() {
			return sysdate;
		}
		public void setSysdate(String sysdate) {
			this.sysdate = sysdate;
		}
        
        
    }

}
