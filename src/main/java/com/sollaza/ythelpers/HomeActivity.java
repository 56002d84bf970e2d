package com.sollaza.ythelpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.ui.home.HomeFragment;

import io.paperdb.Paper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: signs the device's Google account in with the server, then shows HomeFragment.
 */
public class HomeActivity extends AppCompatActivity {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Paper.init(this);
        signIn();
    }

    private void signIn() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            Toast.makeText(this, "Please add a Google account to this device", Toast.LENGTH_SHORT).show();
            return;
        }
        compositeDisposable.add(Functions.getAPI(this).login(accounts[0].name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userModel -> {
                    Common.userModel = userModel;
                    invalidateOptionsMenu();
                    // The campaign and subscribe tabs read "unsub", so they wait for the check.
                    compositeDisposable.add(UnSubChannelListActivity.checkUnsubscribedChannels(this)
                            .subscribe(channels -> showHome(), throwable -> showHome()));
                }, throwable -> {
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }));
    }

    private void showHome() {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new HomeFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A campaign made in CreateCampaignActivity has lowered the balance.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_balance);
        MenuItemCompat.setActionView(menuItem, R.layout.layout_menu);
        RelativeLayout rootView = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        TextView textView = rootView.findViewById(R.id.txt_menu_balance);
        if (Common.userModel != null)
            textView.setText(String.valueOf(Common.userModel.getBalance()));
        return true;
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }
}
