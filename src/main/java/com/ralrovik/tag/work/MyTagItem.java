package com.ralrovik.tag.work;

import java.io.Serializable;

/**
 * リストアダプタに渡すアイテム。<br>
 */
public class MyTagItem implements Serializable{

	/**
	 * The fields are public, so they can be changed without going through the setters.
	 */
	public int mytag_no;
	public String myTag_nm;
	public int tag_bytes;

	/**
	 * @return regDt
	 */
	public String getRegDt() {
		return regDt;
	}

	/**
	 * @param regDt セットする regDt
	 */
	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public String regDt;


	/**
	 * コンストラクタ
	 * @param p_no Noを指定する。
	 * @param p_nm Nameを指定する。
	 */
	public MyTagItem(int p_no,String p_nm,int p_bytes,String p_regDt) {
		this.mytag_no = p_no;
		this.myTag_nm = p_nm;
		this.tag_bytes = p_bytes;
		this.regDt = p_regDt;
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
	 * @return myTag_nm
	 */
	public String getMyTag_nm() {
		return myTag_nm;
	}

	/**
	 * @param myTag_nm セットする myTag_nm
	 */
	public void setMyTag_nm(String myTag_nm) {
		this.myTag_nm = myTag_nm;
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
