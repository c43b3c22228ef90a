/*
 * Hosts the main screen: a bottom navigation bar with four tabs above a content area where each
 * tab's fragment is created and added on first use, then shown or hidden. The role list is read
 * from the UserLogin that LoginActivity filled. If the list contains "1", the second tab shows
 * AidStuFragment, and otherwise it shows AidFragment. onCreate has to bind the views, then read
 * the roles, then build the bar, because building the bar reads roleList. Each tab switch hides
 * every fragment created so far and then shows the selected one.
 */
package com.velrivex.edu.zhuxue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.velrivex.edu.zhuxue.aid.student.AidStuFragment;
import com.velrivex.edu.zhuxue.aid.teacher.AidFragment;
import com.velrivex.edu.zhuxue.donate.DonateFragment;
import com.velrivex.edu.zhuxue.mine.MineFragment;
import com.velrivex.edu.zhuxue.policy.PolicyFragment;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.util.List;

public class MainActivity extends FragmentActivity implements BottomNavigationBar. OnTabSelectedListener {

	private UserLogin user ;
	// 底部内容区域
	private LinearLayout bottom_content = null ;
	// 底部导航
	private BottomNavigationBar bottom_bar = null ;
	private BadgeItem badgeItem ;
	private BottomNavigationItem policyItem = null ;
	private BottomNavigationItem aidItem = null ;
	private BottomNavigationItem donItem = null ;
	private BottomNavigationItem mindItem = null ;
	private BottomNavigationItem aidStuItem = null ;
	// Fragment
	private PolicyFragment policyFrag ;
	private AidFragment aidFrag ;
	private DonateFragment donFrag ;
	private MineFragment mindFrag ;
	private AidStuFragment aidStuFrag ;
	/**
	 * Must be non-null before initBottomBar runs, since both it and onTabSelected call contains on
	 * it.
	 */
	private List<String> roleList ;

	@Override
	protected void onCreate (Bundle savedInstanceState ) {
		super.onCreate (savedInstanceState );
		setContentView (R.layout. activity_main );
		initView ();
		// Placed before initBottomBar, which reads roleList when it picks the second tab's item.
		initData ();
		initBottomBar ();
	}

	private void initData () {
		user = MyApp.getUserLogin ();
		roleList=user.getRoleList ();
	}

	// 初始化底部导航
	private void initBottomBar () {
		bottom_bar.setAutoHideEnabled (true );
		bottom_bar.setMode (BottomNavigationBar. MODE_FIXED )
				.setBackgroundStyle (BottomNavigationBar. BACKGROUND_STYLE_STATIC)
				.setBarBackgroundColor (R.color.nav_bar_gray)
				.setInActiveColor (R.color.nav_gray)
				.setActiveColor (R.color.loginbtn );
		policyItem = new BottomNavigationItem (R.mipmap.zzicon_home, "首页" ) ;
		bottom_bar.addItem (policyItem );
		// 学生角色显示学生助学页
		if (roleList .contains ("1") ) {
			aidStuItem = new BottomNavigationItem (R.mipmap.zzicon_fund, "助学" ) ;
			bottom_bar.addItem (aidStuItem );
		} else {
			aidItem = new BottomNavigationItem (R.mipmap.zzicon_fund, "助学" ) ;
			bottom_bar.addItem (aidItem );
		}
		donItem = new BottomNavigationItem (R.mipmap.zzicon_donate, "捐助" ) ;
		mindItem = new BottomNavigationItem (R.mipmap.zzicon_mine, "我的" ) ;
		bottom_bar.addItem (donItem )
				.addItem (mindItem );
		// Position 0 is marked selected before initialise, and the listener is attached only
		// afterwards; setDefaultFrag then shows the first fragment directly.
		bottom_bar.setFirstSelectedPosition (0 ).initialise ();
		bottom_bar.setTabSelectedListener (this );
		//设置默认fragment
		setDefaultFrag ();
	}

	private void initView () {
		bottom_content = (LinearLayout ) findViewById (R.id. bottom_nav_content ) ;
		bottom_bar = (BottomNavigationBar ) findViewById (R.id. bottom_navigation_bar ) ;
	}

	//设置默认fragment
	private void setDefaultFrag () {
		if (policyFrag == null )
			policyFrag = new PolicyFragment () ;
		// addFrag commits its own transaction, and the show below is committed separately.
		addFrag (policyFrag );
		getSupportFragmentManager ().beginTransaction ().show (policyFrag ).commit () ;
	}

	// 选中=== 0 --- policy ; 1 --- aid ; 2 --- donate ; 3 --- mine
	@Override
	public void onTabSelected (int position ) {
		// Hides every fragment created so far, so only the one shown below stays visible;
		// positions with no case add nothing.
		hideAllFrag ();
		switch (position ) {
			case 0 :
				if (policyFrag == null )
					policyFrag = new PolicyFragment () ;
				addFrag (policyFrag );
				getSupportFragmentManager ().beginTransaction ().show (policyFrag ).commit () ;
				break ;
			case 1 :
				// Repeats the role test from initBottomBar so that the fragment matches the item
				// added at index 1.
				if (roleList .contains ("1") ) {
					if (aidStuFrag == null )
						aidStuFrag = new AidStuFragment () ;
					addFrag (aidStuFrag );
					getSupportFragmentManager ().beginTransaction ().show (aidStuFrag ).commit () ;
				} else  {
					if (aidFrag == null )
						aidFrag = new AidFragment () ;
					addFrag (aidFrag );
					getSupportFragmentManager ().beginTransaction ().show (aidFrag ).commit () ;
				}
				break ;
			case 2 :
				if (donFrag == null )
					donFrag = new DonateFragment () ;
				addFrag (donFrag );
				getSupportFragmentManager ().beginTransaction ().show (donFrag ).commit () ;
				break ;
			case 3 :
				if (mindFrag == null )
					mindFrag = new MineFragment () ;
				addFrag (mindFrag );
				getSupportFragmentManager ().beginTransaction ().show (mindFrag ).commit () ;
				break ;
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data ) {
		super.onActivityResult (requestCode, resultCode, data );
		System. out.println ("into MainActivity onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode ) ;
	}

	@Override
	public void onTabUnselected (int position ) {

	}

	@Override
	public void onTabReselected (int position ) {

	}

	//添加fragment，哪一个没添加就添加哪一个
	private void addFrag (Fragment frag ) {
		FragmentTransaction ft = getSupportFragmentManager ().beginTransaction () ;
		// The isAdded check means each fragment is added to the content area only once; after
		// that, tab switches just hide and show it, and the empty transaction is still committed.
		if (frag != null && ! frag .isAdded () ) {
			ft .add (R.id. bottom_nav_content , frag ) ;
		}
		ft .commit () ;
	}

	//隐藏Fragment
	private void hideFrag (Fragment frag ){
		FragmentTransaction ft = getSupportFragmentManager () .beginTransaction () ;
		// Fragments not yet created are null and are skipped; for a given role only one of aidFrag
		// and aidStuFrag is ever created.
		if (frag != null && frag .isAdded ()) {
			ft .hide (frag ) ;
		}
		ft .commit () ;
	}
	//隐藏所有Fragment
	private void hideAllFrag (){
		hideFrag (policyFrag ) ;
		hideFrag (aidFrag ) ;
		hideFrag (aidStuFrag ) ;
		hideFrag (donFrag ) ;
		hideFrag (mindFrag ) ;
	}

}
