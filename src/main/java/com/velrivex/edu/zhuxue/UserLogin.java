/*
 * Holds the signed-in user's data in the object returned by MyApp.getUserLogin: organisation and
 * school ids and names, role codes, three family-information strings, and four image lists.
 * LoginActivity fills the organisation, school and role fields after a successful login, and
 * MainActivity reads the roles to choose the aid tab. clearUserInfo resets every field and empties
 * every list.
 */
package com.velrivex.edu.zhuxue;

import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgRowData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserLogin {

	/**
	 * The setters for these four lists clear and refill the same list objects, so lists taken
	 * earlier from the getters keep seeing the current contents; passing a list to its own setter
	 * empties it, because clear runs before addAll.
	 */
	public List<ImgRowData> incomeList = new ArrayList<> () ;//用来显示收入凭证
	public List<ImgRowData> specialList = new ArrayList<> () ;//用来显示特殊凭证
	public LinkedList<ImgRowData> incomeLinList = new LinkedList<> () ;//用来上传收入证明
	public LinkedList<ImgRowData> specialLinList = new LinkedList<> () ;//用来上传特殊证明
	private String orgId ;
	private String orgName ;
	private String schoolId ;
	private String schoolName ;
	private String civil ;//家庭人口
	private String cdpfStr ;//家庭经济情况
	private String historyStr ;//家长基本信息
	private List<String> roleList ;

	//收入证明图片
	public List<ImgRowData> getIncomeList () {
		return incomeList;
	}
	public void setIncomeList (List<ImgRowData> il ) {
		incomeList .clear () ;
		incomeList.addAll (il );
	}

	//特殊证明图片
	public List<ImgRowData> getSpecialList () {
		return specialList;
	}
	public void setSpecialList (List<ImgRowData> sl ) {
		specialList .clear () ;
		specialList .addAll (sl );
	}
	//已经上传的图片
	public LinkedList<ImgRowData> getIncomeLinList () {
		return incomeLinList;
	}
	public void setIncomeLinList (LinkedList<ImgRowData> ill ) {
		incomeLinList .clear () ;
		incomeLinList .addAll (ill );
	}
	public LinkedList<ImgRowData> getSpecialLinList () {
		return specialLinList;
	}
	public void setSpecialLinList (LinkedList<ImgRowData> sll ) {
		specialLinList .clear () ;
		specialLinList .addAll (sll );
	}

	//家庭人口
	public String getCivil () {
		return civil;
	}
	public void setCivil (String civil ) {
		this . civil = civil;
	}

	//家庭经济情况
	public String getCdpfStr () {
		return cdpfStr;
	}
	public void setCdpfStr (String cdpfStr ) {
		this . cdpfStr = cdpfStr;
	}

	//家长基本情况
	public String getHistoryStr () {
		return historyStr;
	}
	public void setHistoryStr (String historyStr ) {
		this . historyStr = historyStr;
	}

	//机构Id
	public String getOrgId () {
		return orgId;
	}
	public void setOrgId (String orgId ) {
		this . orgId = orgId;
	}
	//机构名称
	public String getOrgName () {
		return orgName;
	}
	public void setOrgName (String orgName ) {
		this . orgName = orgName;
	}

	//角色列表
	public List<String> getRoleList () {
		return roleList;
	}
	/**
	 * Keeps the caller's list itself, unlike the image setters, which copy the contents into their
	 * own lists.
	 */
	public void setRoleList (List<String> roleList ) {
		this . roleList = roleList;
	}

	//学校名称
	public String getSchoolName () {
		return schoolName;
	}
	public void setSchoolName (String schoolName ) {
		this . schoolName = schoolName;
	}

	//学校Id
	public String getSchoolId () {
		return schoolId;
	}
	public void setSchoolId (String schoolId ) {
		this . schoolId = schoolId;
	}

	//清除用户信息
	public void clearUserInfo () {
		// The strings become empty but roleList becomes null, so code that calls contains on the
		// role list, as MainActivity does, needs new roles to be set first.
		orgId = "";
		orgName = "";
		schoolName = "";
		schoolId = "";
		civil = "";
		cdpfStr = "";
		historyStr = "";
		roleList = null ;
		clearImgList ();
	}

	/**
	 * Empties all four image lists in place, so lists taken earlier from the getters also become
	 * empty.
	 */
	public void clearImgList () {
		incomeList .clear () ;
		specialList .clear () ;
		incomeLinList .clear () ;
		specialLinList .clear () ;
	}
}
