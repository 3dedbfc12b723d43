/*
 * Serializable value object for one work step, which WorkAdapter reads to display, reorder and
 * re-save steps.
 */
package com.ralrovik.tag.work;

import java.io.Serializable;

public class WorkItem implements Serializable {
	
	/**
	 * An explicit serialVersionUID stops Java serialization from computing one from the class
	 * shape, so adding members does not by itself change it.
	 */
	private static final long serialVersionUID = 1L;
	
	public String proc_nm;
	public String proc_cd;
	public int set_val;
	public String dummy1;
	public String dummy2;
	public String dummy3;
	public String dummy4;
	public String ndef_msg;
	
	/**
	 * seq is the order value that WorkAdapter's up and down buttons exchange between neighbouring
	 * items.
	 */
	public int seq;
	public int tag_bytes;
	/**
	 * Holds text that WorkAdapter URL-decodes before display.
	 */
	public String option;
	//생성자
	public WorkItem(String proc_nm, String proc_cd, int set_val,String dummy1, String dummy2,String dummy3,String dummy4,String ndef_msg,int seq,int tag_bytes,String option) {
		// Arguments come in the order proc_nm, proc_cd, set_val, dummy1 to dummy4, ndef_msg, seq,
		// tag_bytes, option; seq and tag_bytes are both int, so passing them swapped still
		// compiles.
		super();
		this.proc_nm = proc_nm;
		this.proc_cd = proc_cd;
		this.set_val = set_val;
		this.dummy1 = dummy1;
		this.dummy2 = dummy2;
		this.dummy3 = dummy3;
		this.dummy4 = dummy4;
		this.ndef_msg = ndef_msg;
		this.seq = seq;
		this.tag_bytes = tag_bytes;
		this.option = option;
	}
	public String getOption() {
		return option;
	}
	public void setOption(String option) {
		this.option = option;
	}
	public int getTag_bytes() {
		return tag_bytes;
	}
	public void setTag_bytes(int tag_bytes) {
		this.tag_bytes = tag_bytes;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public String getProc_nm() {
		return proc_nm;
	}
	public void setProc_nm(String proc_nm) {
		this.proc_nm = proc_nm;
	}
	public String getProc_cd() {
		return proc_cd;
	}
	public void setProc_cd(String proc_cd) {
		this.proc_cd = proc_cd;
	}
	public int getSet_val() {
		return set_val;
	}
	public void setSet_val(int set_val) {
		this.set_val = set_val;
	}
	public String getDummy1() {
		return dummy1;
	}
	public void setDummy1(String dummy1) {
		this.dummy1 = dummy1;
	}
	public String getDummy2() {
		return dummy2;
	}
	public void setDummy2(String dummy2) {
		this.dummy2 = dummy2;
	}
	public String getDummy3() {
		return dummy3;
	}
	public void setDummy3(String dummy3) {
		this.dummy3 = dummy3;
	}
	public String getDummy4() {
		return dummy4;
	}
	public void setDummy4(String dummy4) {
		this.dummy4 = dummy4;
	}
	public String getNdef_msg() {
		return ndef_msg;
	}
	public void setNdef_msg(String ndef_msg) {
		this.ndef_msg = ndef_msg;
	}
}
