/*
 * Hosts the family number screen and switches between the member list and four editors by
 * replacing the fragment in familyNumberContainer. The mode field records which screen is showing.
 * Each show method sets mode, pushes a back-stack entry and adjusts the title, the QR button or
 * the save action. onBackPressed pops the stack and steps mode back one level, so the show methods
 * rely on it to undo their changes. The save action saves a member in mode 1 and pushes the
 * emergency number in mode 2. onResume requests storage and camera permissions whenever any is
 * missing, and any denial closes the activity.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.kidInfo.QRCodeActivity;
import com.cyrero.movetrack.ui.kidInfo.ValueWrapper;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

public class FamilyActivity extends BaseActivity {
    private Toolbar toolbar;
    private FamilyActivityFragment activityFragment;
    private FamilyEditFragment familyEditFragment = null;
    private EditPhoneFragment phoneEditFragment = null;
    private UserNameEditFragment userNameEditFragment = null;
    private EmergencyEditFragment emergencyEditFragment = null;

    private int mode = 0;  // 0 - 列表模式；1 - 成员编辑模式; 2 - 紧急号码编辑模式; 3 - Phone修改模式; 4 - 名称修改模式
    /**
     * Set when the member editor opens and cleared when back leaves it, so showFamilyEdit ignores
     * further calls while a member is open, for example a second tap on the list.
     */
    private boolean editing = false;

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView qrButton;
    private TextView actionView;
    private TextView titleView;

    private static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * All three are requested together, whichever one is missing.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 and 1 are passed on only to the member editor; other codes, and these
        // codes while no member editor has been created, are dropped because super is not called.
        if (requestCode == 0 ||
                requestCode == 1) {
            if (familyEditFragment != null) {
                familyEditFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * super pops the fragment back stack first, then mode steps back one level to match. The
     * member editor (1) returns to the list (0), and the emergency, phone or name editor (2, 3, 4)
     * returns to the member editor (1).
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mode == 1) {
            // Clearing editing lets showFamilyEdit open a member again.
            editing = false;
            mode = 0;
            actionView.setVisibility(View.GONE);
            titleView.setText(R.string.session_family);
            if (CommonUtil.ensureLoggedIn(this)) {
                //现在显示二维码
                qrButton.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2 || mode == 3 || mode == 4) {
            // The editors opened from the member editor may replace the title, so it is restored
            // from the member editor.
            mode = 1;
            actionView.setVisibility(View.VISIBLE);
            if (familyEditFragment != null) {
                titleView.setText(familyEditFragment.getDisplayName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);

        // Set a Toolbar to replace the ActionBar.
        toolbar = findViewById(R.id.family_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Now get your ActionBar instance
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        rootLayout = findViewById(R.id.root_container);
        // Find the fragment
        activityFragment = (FamilyActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placement);
        mode = 0;
        titleView = findViewById(R.id.titleTextView);
        titleView.setText(R.string.session_family);
        actionView = findViewById(R.id.actionView);
        actionView.setText(R.string.save);
        // Hidden in list mode; the member and emergency editors make it visible.
        actionView.setVisibility(View.GONE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In modes 0, 3 and 4 the action is hidden, and a tap matches neither branch, so
                // it has no effect.
                if (mode == 1) {
                    //FamilyEditFragment的保存、点击事件
                    if (familyEditFragment.isCropVisible()) {
                        actionView.setEnabled(false);
                        familyEditFragment.showProgressDialog();
                        KidsWatchApp.getInstance().getBus().post(new ValueWrapper("ADD_IDENTITY_CROP_IMAGE"));
                    } else {
                        //调用FamilyEditFragment的saveMember方法
                        // closeFamilyEdit only calls onBackPressed, which closes the member
                        // editor; a refused phone keeps it open.
                        if (familyEditFragment.saveMember()) {
                            closeFamilyEdit();
                        }
                    }

                } else if (mode == 2) {
                    //EmergencyEditFragment的保存、点击事件
                    String number = emergencyEditFragment.getNumber();
                    // An empty number clears it; otherwise 3 to 12 digits are needed. For example,
                    // "112" passes, "12" is too short and "12a" fails the pattern, and a refused
                    // number is dropped with no message.
                    if (!number.isEmpty() && (!number.matches("[0-9]{0,12}") || number.length() < 3)) {
                        return;
                    }
                    //修改emergency number方式：获取WatchConfigManager实例，调用WatchConfig配置，设置EmergencyNumber
                    WatchConfigManager.getInstance().getConfig().setEmergencyNumber(number);
                    // The config was changed just above because submitEmergencyNumber pushes the
                    // whole config; its success path calls onBackPressed, which returns mode from
                    // 2 to 1.
                    activityFragment.submitEmergencyNumber();
                }
            }
        });
        qrButton = findViewById(R.id.actionView2);
        // The QR button is offered only when ensureLoggedIn passes; onBackPressed runs the same
        // check when it returns to the list.
        if (!CommonUtil.ensureLoggedIn(this)) {
            qrButton.setVisibility(View.GONE);
        }
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch QRCodeActivity
                Intent i = new Intent(FamilyActivity.this, QRCodeActivity.class);
                //get Kid
                if (KidDataManager.getInstance().getCurrentKid() != null) {
                    // Nothing is launched without a current kid; with one, the extras are added
                    // only for a non-empty id, so the QR screen can open without them.
                    String kidId = KidDataManager.getInstance().getCurrentKid().kid_id;
                    String kidName = KidDataManager.getInstance().getCurrentKid().nickname;
                    if (!kidId.isEmpty()) {
                        i.putExtra("kidId", kidId);
                        i.putExtra("kidName", kidName);
                    }
                    FamilyActivity.this.startActivity(i);
                }
            }
        });
        backButton = findViewById(R.id.backView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same path as the system back key, keeping mode in step with the back
                // stack.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single denied result shows one toast and finishes the activity. An empty result
        // array, as when the request is interrupted, leaves granted true and the activity open.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    CommonUtil.showShortToast(getApplicationContext(), getString(R.string.permission_insufficient));
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back with any permission still off asks again.
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=  // 读取存储权限
                        PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  // 写入存储权限
                                PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=  // 相机权限
                                PackageManager.PERMISSION_GRANTED) {
            //判断是否向用户解释为什么需要申请该权限
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // If any of the three needs a rationale, the request waits behind an indefinite Snackbar
        // whose OK action makes it; otherwise the request is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                //判断是否向用户解释为什么需要申请该权限
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                //判断是否向用户解释为什么需要申请该权限
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(rootLayout, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(FamilyActivity.this, permissions, PERMISSION_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    public void showFamilyEdit(FamilyNumber member, int index, boolean enable) {
        if (editing) return;
        editing = true;
        mode = 1;
        if (familyEditFragment == null) {
            familyEditFragment = new FamilyEditFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //在ft的replace、remove、hide、show调用之前，先调用本函数即可执行动画效果，注意：此函数最多4个参数，其中最后两个为退出时的动画效果。
        //						     						  进场  	出场  	返回进 	返回出
        ft.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top, R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
        //路径
        ft.replace(R.id.familyNumberContainer, familyEditFragment, FamilyEditFragment.class.getSimpleName());
        //调用addToBackStack作为事务提交到后退栈，把这个事物添加进去。
        ft.addToBackStack(null);
        //最后调用事务的commit方法提交事务。
        ft.commit();
        // Called after commit, which runs later, so the member reaches the fragment before this
        // transaction builds its view.
        familyEditFragment.setMember(member, index, enable);
        qrButton.setVisibility(View.GONE);
        if (enable && member.getType() == 1 && member.getUsername() != null && !member.getUsername().isEmpty()) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.VISIBLE);
        }
        // The title becomes the member's username; on return from a sub-editor, onBackPressed
        // takes the title from getDisplayName instead.
        titleView.setText(member.getUsername());
    }

    public void closeFamilyEdit() {
        // Relies on onBackPressed to pop the member editor and reset mode to 0.
        this.onBackPressed();
    }

    public void showPhoneEdit() {//修改电话号码方法
        // Mode 3 makes a later back press return to mode 1.
        mode = 3;
        if (phoneEditFragment == null) {
            phoneEditFragment = new EditPhoneFragment();
        }
        qrButton.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top, R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
        ft.replace(R.id.familyNumberContainer, phoneEditFragment, FamilyEditFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
        // The save action is hidden because the phone editor has its own confirm view, which calls
        // saveFamilyEdit.
        actionView.setVisibility(View.GONE);
        titleView.setText(R.string.edit_phone_number);
    }

    /**
     * The number is set before commit, and the fragment holds it until its view exists.
     */
    public void showEmergencyEdit(String number) {//编辑紧急号码
        mode = 2;
        if (emergencyEditFragment == null) {
            emergencyEditFragment = new EmergencyEditFragment();
        }
        qrButton.setVisibility(View.GONE);
        emergencyEditFragment.setNumber(number);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top, R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
        ft.replace(R.id.familyNumberContainer, emergencyEditFragment);
        ft.addToBackStack(null);
        ft.commit();
        actionView.setVisibility(View.VISIBLE);
    }

    public void updateFamilyEdit(String displayName) {
        // Creates the member editor if needed, so a display name can be stored before the editor
        // is first shown.
        if (familyEditFragment == null) {
            familyEditFragment = new FamilyEditFragment();
        }
        familyEditFragment.setDisplayName(displayName);
    }

    public void showUserNameEdit(String name) {
        mode = 4;
        if (userNameEditFragment == null) {
            userNameEditFragment = new UserNameEditFragment();
        }
        // The name is handed over before commit, as with the emergency editor.
        userNameEditFragment.setName(name);
        qrButton.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top, R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
        ft.replace(R.id.familyNumberContainer, userNameEditFragment, FamilyEditFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
        // The activity's save action is hidden while the name editor is showing.
        actionView.setVisibility(View.GONE);
        titleView.setText(R.string.name_display);
    }

    public void saveFamilyEdit(String phone) {
        // Without a member editor the number is dropped and the phone editor stays open.
        if (familyEditFragment != null) {
            //将电话号码保存在FamilyEditFragment里
            familyEditFragment.setPhone(phone);
            // Back pops the phone editor and returns mode from 3 to 1, restoring the member's
            // title.
            this.onBackPressed();
        }
    }

    public void setActionEnabled(boolean enable) {
        // Turns the save action on or off; the crop branch of the click handler disables it.
        actionView.setEnabled(enable);
    }
}
