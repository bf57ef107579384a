/*
 * Hosts four home tabs in a ViewPager: 0 main, 1 orders, 2 share, 3 person. They are built once in
 * init and served from the same list by an inner FragmentPagerAdapter. Icon taps and swipes both
 * end in onPageSelected, which closes the old tab's Umeng page, swaps icon highlights, calls the
 * new tab's onShow and opens its page. The orders tab needs a session id, and back asks for
 * confirmation first.
 */
package com.selterio.jhw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selterio.common.EnsureExitDialog;
import com.selterio.data.StringUtil;
import com.selterio.fragment.HomeFragment;
import com.selterio.net.NetHelpers;
import com.selterio.order.OrderFragment;
import com.selterio.person.PersonFragment;
import com.selterio.share.ShareFragment;
import com.mineren.jhw.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Screen size in pixels, set in onCreate and read statically; both are zero until the first
     * onCreate.
     */
    public static int ScreenH;
    public static int ScreenW;
    /**
     * Request code used when the orders tab sends the user to LoginActivity.
     */
    public static final int LOGIN_CODE=0x01;

    PagerAdapter mPagerAdapter;
    ViewPager myPager;
    List<HomeFragment> list;
    private ShareFragment mShareFragment;	//分享fragment
    private ImageView main,order,share,person;
    /**
     * Indexes into list for the previous and the current tab; both start at 0, matching the
     * pager's first page.
     */
    int oldId, newId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 处理SSO授权回调 */
        UMSsoHandler ssoHandler = mShareFragment.getUMController().getConfig()
                .getSsoHandler(resultCode);
        // Every result passes through the share fragment's Umeng SSO handler when one matches,
        // then goes on to super.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; finish runs only from the dialog's OK.
        EnsureExitDialog exitDialog = new EnsureExitDialog(this);
        exitDialog.setOnOkClickListener(new EnsureExitDialog.OnOkClickListener() {
            @Override
            public void onOkClick() {
            	finish();
            }
        });
        exitDialog.show();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenW=getWindowManager().getDefaultDisplay().getWidth();
        ScreenH=getWindowManager().getDefaultDisplay().getHeight();

        setContentView(R.layout.main);

        init();

        //检测更新
        UmengUpdateAgent.update(this);
        //友盟的在线参数
        MobclickAgent.updateOnlineConfig(this);
        //设置友盟统计精确度
        MobclickAgent.openActivityDurationTrack(false);

    }

    private void init() {
        mPagerAdapter=new PagerAdapter(getSupportFragmentManager());
        list=new ArrayList<HomeFragment>();

        // The order of add sets each tab's index, which setItem calls, changeSrc and onClick all
        // rely on.
        list.add(new MainFragment(this));
        list.add(new OrderFragment());
        mShareFragment = new ShareFragment();
        list.add(mShareFragment);
        list.add(new PersonFragment());


        myPager=(ViewPager)findViewById(R.id.myPager);
        myPager.setAdapter(mPagerAdapter);

        main=(ImageView)findViewById(R.id.main);
        order=(ImageView)findViewById(R.id.order);
        share=(ImageView)findViewById(R.id.btn_share);
        person=(ImageView)findViewById(R.id.person);

        main.setOnClickListener(this);
        order.setOnClickListener(this);
        share.setOnClickListener(this);
        person.setOnClickListener(this);

        //当viewPager改变界面时执行
        myPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {

                oldId=newId;
                // newId still holds the old tab here, so onPageEnd pairs with the earlier
                // onPageStart before newId moves on.
                MobclickAgent.onPageEnd(list.get(newId).getName());

                newId=myPager.getCurrentItem();
                changeSrc();
                list.get(newId).onShow();

                MobclickAgent.onPageStart(list.get(newId).getName());
            }
        });

    }

    //跳转到不同位置
    public void setItem(int id){
        // Moving to a different page fires onPageSelected, which handles the icons and analytics;
        // choosing the current page triggers none of that.
        myPager.setCurrentItem(id);
        mPagerAdapter.notifyDataSetChanged();
    }

    //改变图片资源
    private void changeSrc(){
        // Resets the old tab's icon to its plain drawable, then sets the new tab's _h drawable.
        // When oldId equals newId, the second switch wins and the icon stays highlighted.
        switch(oldId){
            case 0:
                main.setImageResource(R.drawable.b_index);
                break;
            case 1:
                order.setImageResource(R.drawable.b_dingdan);
                break;
            case 2:
                share.setImageResource(R.drawable.b_fenxiang);
                break;
            case 3:
                person.setImageResource(R.drawable.b_me);
                break;
        }
        switch(newId){
            case 0:
                main.setImageResource(R.drawable.b_index_h);
                break;
            case 1:
                order.setImageResource(R.drawable.b_dingdan_h);
                break;
            case 2:
                share.setImageResource(R.drawable.b_fenxiang_h);
                break;
            case 3:
                person.setImageResource(R.drawable.b_me_h);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_share:
                setItem(2);
                break;
            case R.id.main:

                setItem(0);
                break;
            case R.id.order:
                // Without a session id, the tap opens LoginActivity for LOGIN_CODE and returns
                // without switching tabs.
                if (StringUtil.isEmptyString(NetHelpers
                        .getSessionId())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_CODE);
                    return;
                }
                setItem(1);
                break;
            case R.id.person:
                setItem(3);
                break;
        }
    }



    /**
     * Serves the same fragment objects held in list, so getItem never builds new ones and getCount
     * is 4 after init.
     */
    class PagerAdapter extends FragmentPagerAdapter{//ViewPager的fragment适配器

        public PagerAdapter(FragmentManager fm) {//构造函数，传递manager给父级
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {//获取fragment，对应的滑动列表
            return list.get(position);
        }

        @Override
        public int getCount() {//总的列表长度
            return list.size();
        }


    }

	@Override
	protected String getStatisTag() {
		// Returns no page name; per-tab names are reported in onPageSelected instead.
		return null;
	}

}
