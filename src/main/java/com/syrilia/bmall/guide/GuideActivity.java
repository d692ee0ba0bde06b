/*
 * Shows a three-page swipeable intro, with a row of dot views whose enabled state follows the
 * selected page. initView fills the pager and the dot bar, and a page-change listener moves the
 * enabled dot, keeping the last selected index in current. Only the last page's button is wired.
 * Tapping it opens the weex login page through an ACTION_VIEW intent limited to this app, records
 * a flag in preferences and closes the guide.
 */
package com.syrilia.bmall.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrilia.bmall.R;
import com.syrilia.bmall.util.Const;
import com.syrilia.bmall.util.SpUtil;
import com.syrilia.bmall.util.TaggleHotUpdate;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index of the page whose dot is enabled. It starts at 0 so the first dot lights on creation,
     * and it is updated on each page selection.
     */
    private int current=0;
    private List<View> ls;
    private LinearLayout ll;
    private ViewPager viewPager;
    private MyViewPagerAdpter adpter;
    private static final String USER_INFO = "USER_INFO";
    /**
     * The length of this array sets both the number of pages and the number of dots, which keeps
     * their indexes aligned.
     */
    private static final int[] pics = {R.layout.guid_1, R.layout.guide_2, R.layout.guide_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity的标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features have to be requested before content is set, so the title-bar request
        // must stay above this call.
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        ls = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            View view = LayoutInflater.from(this).inflate(pics[i],null);
            if (i == pics.length - 1) {
                Button btn = view.findViewById(R.id.guide_jump_btn);
                btn.setOnClickListener(this);
            }
            ls.add(view);
        }
        adpter = new MyViewPagerAdpter(ls);
        viewPager = findViewById(R.id.viewpager);
        ll = findViewById(R.id.guide_bottom_l);

        viewPager.setAdapter(adpter);
        initDots();
        // initDots leaves every dot disabled, so the first page's dot is enabled here. This must
        // follow initDots, or getChildAt returns null.
        ll.getChildAt(current).setEnabled(true);
        viewPager.addOnPageChangeListener(new MyOnPagerChange());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.guide_jump_btn:
                jumpWeexPage();
                break;
        }
    }

    private void initDots() {
        for (int i = 0; i < pics.length; i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.dot_background);
            view.setEnabled(false);
            // Size and margin are raw pixels, not density-independent units, so the dots are
            // physically smaller on denser screens.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(16, 16);
            layoutParams.leftMargin = 16;
            ll.addView(view, layoutParams);
        }
    }

    /**
     * 跳转到weex登录页面
     */
    private void jumpWeexPage() {
        String urlPath = TaggleHotUpdate.getBasePageUrl() +
                "/home/login.js?fileId=login";
        if (!TextUtils.isEmpty(urlPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri parse = Uri.parse(urlPath);
            String scheme = parse.getScheme();
            StringBuilder sb = new StringBuilder();
            if (TextUtils.equals("file" , scheme)) {
                intent.putExtra("isLocal" ,true) ;
            } else if(!TextUtils.equals("http" , scheme) && !TextUtils.equals("https" , scheme)){
                sb.append("http:") ;
            }
            sb.append(urlPath);
            parse = Uri.parse(sb.toString()) ;
            intent.setData(parse);
            intent.addCategory(Const.WEEX) ;
            // Restricting the intent to this package with the weex category keeps it from
            // resolving to a browser or another app.
            intent.setPackage(getPackageName());
            startActivity(intent);
            //存储标志，表示已经进入过登录页面
            SpUtil.put(GuideActivity.this, Const.IS_TO_GUIDE,1);
            // Finishing removes the guide from the back stack, so Back from the login page does
            // not return here.
            finish();
        }
    }

    private class MyOnPagerChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Dot indexes match page indexes because initDots adds exactly pics.length views. If i
            // equals current, the same dot ends up enabled.
            ll.getChildAt(current).setEnabled(false);
            ll.getChildAt(i).setEnabled(true);
            current = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
