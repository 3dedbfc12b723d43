package com.ralrovik.tag.work;

import java.io.Serializable;

/**
 * リストアダプタに渡すアイテム。<br>
 */
public class MyTagItem_detl implements Serializable{


	public int mytag_no;
	public String tag_cd;
	public String tag_nm;
	public int set_val;
	public String dummy1;
	public String dummy2;
	public String dummy3;
	public String dummy4;
	public String ndef_msg;
	public int tag_bytes;
	public int seq;
	/**
	 * Passed through URLDecoder when shown, so it may hold percent-encoded text. If decoding fails
	 * or the value is null, the raw value is shown instead.
	 */
	public String option;


	/**
	 * set_val, tag_bytes and seq are all int and positional, so a call that mixes up their order
	 * still compiles. Callers must keep this exact parameter order.
	 */
	public MyTagItem_detl(int p_mytag_no,String p_tag_cd, String p_tag_nm, int p_set_val, String p_dummy1, String p_dummy2, String p_dummy3, String p_dummy4,String p_ndef_msg,int p_tag_bytes, int p_seq, String p_option) {
		this.mytag_no = p_mytag_no;
		this.tag_cd = p_tag_cd;
		this.tag_nm = p_tag_nm;
		this.set_val = p_set_val;
		this.dummy1 = p_dummy1;
		this.dummy2 = p_dummy2;
		this.dummy3 = p_dummy3;
		this.dummy4 = p_dummy4;
		this.ndef_msg = p_ndef_msg;
		this.tag_bytes = p_tag_bytes;
		this.seq=p_seq;
		this.option = p_option;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * @return mytag_no
	 */
	public int getMytag_no() {
		return mytag_no;
	}
	/**
	 * @param mytag_no セットする mytag_no
	 */
	public void setMytag_no(int mytag_no) {
		this.mytag_no = mytag_no;
	}
	/**
	 * @return tag_cd
	 */
	public String getTag_cd() {
		return tag_cd;
	}
	/**
	 * @param tag_cd セットする tag_cd
	 */
	public void setTag_cd(String tag_cd) {
		this.tag_cd = tag_cd;
	}

	/**
	 * @return tag_nm
	 */
	public String getTag_nm() {
		return tag_nm;
	}
	/**
	 * @param tag_nm セットする tag_nm
	 */
	public void setTag_nm(String tag_nm) {
		this.tag_nm = tag_nm;
	}

	/**
	 * @return set_val
	 */
	public int getSet_val() {
		return set_val;
	}
	/**
	 * @param set_val セットする set_val
	 */
	public void setSet_val(int set_val) {
		this.set_val = set_val;
	}

	/**
	 * @return dummy1
	 */
	public String getDummy1() {
		return dummy1;
	}
	/**
	 * @param dummy1 セットする dummy1
	 */
	public void setDummy1(String dummy1) {
		this.dummy1 = dummy1;
	}

	/**
	 * @return dummy2
	 */
	public String getDummy2() {
		return dummy2;
	}
	/**
	 * @param dummy2 セットする dummy2
	 */
	public void setDummy2(String dummy2) {
		this.dummy2 = dummy2;
	}

	/**
	 * @return dummy3
	 */
	public String getDummy3() {
		return dummy3;
	}
	/**
	 * @param dummy3 セットする dummy3
	 */
	public void setDummy3(String dummy3) {
		this.dummy3 = dummy3;
	}

	/**
	 * @return dummy4
	 */
	public String getDummy4() {
		return dummy4;
	}
	/**
	 * @param dummy4 セットする dummy4
	 */
	public void setDummy4(String dummy4) {
		this.dummy4 = dummy4;
	}

	/**
	 * @return ndef_msg
	 */
	public String getNdef_msg() {
		return ndef_msg;
	}
	/**
	 * @param ndef_msg セットする ndef_msg
	 */
	public void setNdef_msg(String ndef_msg) {
		this.ndef_msg = ndef_msg;
	}

	/**
	 * @return tag_bytes
	 */
	public int getTag_bytes() {
		return tag_bytes;
	}
	/**
	 * @param tag_bytes セットする tag_bytes
	 */
	public void setTag_bytes(int tag_bytes) {
		this.tag_bytes = tag_bytes;
	}
}
