/*
 * Shows and changes the electricity company and plan of the device whose serial is stored under
 * "serinalno". Startup requests the device's current settings and the plan catalogue, and the
 * replies arrive in handlerMessage. The catalogue fills planmap and the company list. Picking a
 * company loads its plans and opens a second bottom dialog. Picking a plan sends it to the device
 * config, and a reply with Error 0 writes the chosen company and plan into tvPlan. The dialog and
 * window fields always hold the most recently opened dialog, so the cancel and back buttons close
 * whichever one is showing.
 */
package com.bradavan.lamp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.CompanyAdapter;
import com.bradavan.lamp.adapter.PlanAdapter;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.bean.PlanBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ElectricityPlanActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rl_electricity_account_plan)
    RelativeLayout rlElectricityAccountPlan;
    @BindView(R.id.rl_electricity_plan)
    RelativeLayout rlElectricityPlan;
    @BindView(R.id.tv_plan)
    TextView tvPlan;
    private TextView tvCancel;
    private ImageView ivBack;
    private ListView lvCompany;
    private ListView lvPlan;
    private CompanyAdapter companyAdapter;
    private PlanAdapter planAdapter;
    private View companyView;
    private View planView;
    private Dialog dialog;
    private Window window;
    private Gson gson;
    private DeviceInfoBean deviceinfo;
    /**
     * Backing lists handed to the two adapters in init; the item click handlers index into them by
     * list position.
     */
    List<String> company = new ArrayList<>();
    List<PlanBean.DataBean.EPBean> plans = new ArrayList<>();

    /**
     * Maps each company name to its plans; it stays null until the catalogue reply arrives and is
     * replaced whole on every such reply.
     */
    private Map<String, List<PlanBean.DataBean.EPBean>> planmap;
    /**
     * Set when a company is picked and read again when the config reply is shown, so tvPlan shows
     * this screen's choices rather than values read back.
     */
    private String strCompany;
    private String strPlan;
    private String devsn;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_paln);
        ButterKnife.bind(this);
        devsn = Sp.getSpInstance().getString("serinalno");
        // init must run before setListener, because tvCancel, ivBack, lvCompany and lvPlan are
        // only assigned there and would be null when the listeners are attached.
        init();
        setListener();
        createHandler();
        DeviceNetWork.getDeviceInfo(devsn,getmHandler());
        DeviceNetWork.getElectricPlan(devsn,getmHandler());
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }

            }
        });

        rlElectricityAccountPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(ElectricityAccountActivity.class);
            }
        });
        rlElectricityPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // companyView is inflated once and reused by every new Dialog; a View can have
                // only one parent, so it is detached from the previous dialog before
                // setContentView.
                ViewGroup parent = (ViewGroup) companyView.getParent();
                if (parent != null) {
                    parent.removeView(companyView);
                }
                dialog = new Dialog(ElectricityPlanActivity.this, R.style.CustomDialog);
                dialog.setContentView(companyView);

                window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mystyle); // 添加动画
                dialog.show();
                // The size is applied after show(), giving a bottom sheet as wide as the screen
                // and half its height, for example 1080 by 960 on a 1080 by 1920 display.
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                lp.width = d.getWidth();   //宽度
                lp.height = d.getHeight() / 2; //高度设置为屏幕一半
                dialog.getWindow().setAttributes(lp);
            }
        });
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Closes the company dialog first; the plan dialog replaces the shared dialog
                // field 300 ms later, so ivBack then closes the plan dialog.
                dialog.cancel();
                strCompany = company.get(i);
                // Fills the plan list with the chosen company's plans before the plan dialog is
                // built.
                planAdapter.updatePlan(planmap.get(strCompany));
                // Same single-parent rule as for companyView: planView must be removed from the
                // dialog that showed it last time.
                ViewGroup parent = (ViewGroup) planView.getParent();
                if (parent != null) {
                    parent.removeView(planView);
                }
                Init.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new Dialog(ElectricityPlanActivity.this, R.style.CustomDialog);
                        dialog.setContentView(planView);
                        window = dialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        window.setWindowAnimations(R.style.mystyle); // 添加动画
                        dialog.show();
                        WindowManager m = getWindowManager();
                        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                        lp.width = d.getWidth();   //宽度
                        lp.height = d.getHeight() / 2;    //高度设置为屏幕一半
                        dialog.getWindow().setAttributes(lp);
                    }
                }, 300);

            }
        });
        lvPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.cancel();
                PlanBean.DataBean.EPBean planbean = plans.get(i);
                strPlan = planbean.getEPName();
                // The text colour changes right away, but the text itself only changes when the
                // config reply reports Error 0.
                tvPlan.setTextColor(ContextCompat.getColor(ElectricityPlanActivity.this,R.color.text_bg));
                // Only the plan name is sent; the other settings are passed as null and 0.0.
                DeviceNetWork.updateDeviceConfig(devsn,strPlan,null,null,0.0,0.0,getmHandler());
            }
        });
    }

    private void init() {
        companyView = View.inflate(this, R.layout.dialog_company, null);
        planView = View.inflate(this, R.layout.dialog_plan, null);

        tvCancel = (TextView) companyView.findViewById(R.id.tv_cancel);
        ivBack = (ImageView) planView.findViewById(R.id.iv_back);
        tvTitle.setText("Electricity Plan");
        lvCompany = (ListView) companyView.findViewById(R.id.lv_company);
        companyAdapter = new CompanyAdapter(company);
        lvCompany.setAdapter(companyAdapter);

        lvPlan = (ListView) planView.findViewById(R.id.lv_plan);
        planAdapter = new PlanAdapter(plans);
        lvPlan.setAdapter(planAdapter);

        gson = new Gson();

    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 105:
                // Any parse failure or missing "Error" key is swallowed, and tvPlan keeps its
                // previous text.
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int errorcode = jsonObject.getInt("Error");
                    if(errorcode==0){
                      tvPlan.setText(getString(R.string.electricity_plan,strCompany,strPlan));
                    }

                    break;
                } catch (Throwable ignore) {
                    break;
                }
            case 108:
                try {
                    // Fills tvPlan from the device's stored company and plan; an empty EPName
                    // shows "no plan" even when a company name is present.
                    deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
                    String ecname = deviceinfo.ECName;
                    String epname = deviceinfo.EPName;
                    if(TextUtils.isEmpty(epname)){
                        tvPlan.setText("no plan");
                        break;
                    }
                    tvPlan.setText(getString(R.string.electricity_plan,ecname,epname));
                    break;
                } catch (Throwable ignore) {
                    break;
                }
            case 115:
                try {
                    PlanBean plan = gson.fromJson(msg.obj.toString(), PlanBean.class);
                    List<PlanBean.DataBean> eleclist = plan.getData();
                    List<String> newcompanys = new ArrayList<>();
                    planmap = new HashMap<>();
                    // Duplicate company names appear twice in the list, but planmap keeps only the
                    // plans of the last entry with that name.
                    for (PlanBean.DataBean data : eleclist) {
                        newcompanys.add(data.getECName());
                        planmap.put(data.getECName(),data.getEP());
                    }

                    // Only the company list is refreshed here; the plan list is filled later, when
                    // a company is picked.
                    companyAdapter.updateCompany(newcompanys);
                    break;
                } catch (Throwable ignore) {
                    break;
                }
            default:
                break;
        }

    }
}
