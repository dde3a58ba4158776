/*
 * Sets up the app's main screen: a tabbed pager of three fragments, a scrolling credit line, and a
 * coloured status bar on Lollipop and later. onCreate checks connectivity first, then stores the
 * activity in a static field, finds the pager and tab views, and fills them; setupPages must run
 * after initViews because bindPager uses the views that initViews finds. The options menu either
 * records this screen in the default preferences and restarts it, or asks whether to go to the
 * home screen. Back clears those preferences and then asks whether to finish.
 */
package nic.fps.scm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import util.AppUtils;
import util.ScrollTextView;
import util.TabPagerAdapter;

public class MainTabActivity extends AppCompatActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private mls.scm.MlsPointFragment mlsFragment;
    private nic.fps.scm.FpShopFragment fpShopFragment;
    private godown.nic.GodownFragment godownFragment;
    private SharedPreferences.Editor editor;
    private AppUtils networkChecker;
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private SharedPreferences preferences;
    /**
     * Set on every onCreate, so it holds the most recently created instance; nothing here clears
     * it when the activity finishes.
     */
    public static MainTabActivity instance;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor("#0f9efc"));
            }

        }
        ScrollTextView scrollView = (ScrollTextView) findViewById(R.id.scrolltext);
        scrollView.setText("This APP is Designed, Developed by Sample Division,Example Centre,Sample City");
        scrollView.resetScroll();
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        networkChecker = new AppUtils(this);
        // The dialog does not stop onCreate: the pager is still built, and the activity finishes
        // only when OK is tapped.
        if (!networkChecker.isNetworkAvailable()) {
            dialogBuilder.setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            finish();
                        }
                    })
                    .create().show();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's whole life and shared by onOptionsItemSelected and
        // onBackPressed.
        editor = preferences.edit();
        instance = this;
        initViews();
        setupPages();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    private void setupPages() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mlsFragment = new mls.scm.MlsPointFragment();
        fpShopFragment = new nic.fps.scm.FpShopFragment();
        godownFragment = new godown.nic.GodownFragment();


        // The tabs follow this order: MLS Point first, then FP Shop, then Godown.
        pagerAdapter.addFragment(mlsFragment, "MLS Point");
        pagerAdapter.addFragment(fpShopFragment, "FP Shop");
        pagerAdapter.addFragment(godownFragment, "Godown");
        bindPager();
    }

    private void bindPager() {
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per adapter page, titled from the adapter's page
        // titles, so the adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true; for any other item the superclass's answer is returned.
        boolean returnValue = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                // Writes "activity" = "MainTabActivity" to the default preferences, launches this
                // activity again with CLEAR_TOP and SINGLE_TOP, sets result code 1 for any caller
                // and finishes the current instance.
                Intent intent = new Intent(this,MainTabActivity.class);
                editor.putString("activity","MainTabActivity");
                editor.apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                setResult(1);
                finish();
                break;

            case R.id.mybutton:
                showQuitDialog();

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    private void showQuitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setIcon(R.drawable.stop_sign);
        alertDialogBuilder.setMessage("Are you sure to quit from this APP?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // Sends the user to the launcher's home screen; this activity is not
                        // finished and stays in its task.
                        Intent intent = new Intent(Intent.ACTION_MAIN);

                        intent.addCategory(Intent.CATEGORY_HOME);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);

                    }
                })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // commit writes synchronously and runs before the dialog is built, so the default
        // preferences, including the "activity" key, are emptied even when the user then answers
        // No.
        editor.clear().commit();
        System.out.println("data cleared");
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setMessage("Are you sure, you want to exit?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }
}
