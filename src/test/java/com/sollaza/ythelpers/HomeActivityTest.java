package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sollaza.ythelpers.Common.Common;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTest {

    @Test
    public void newAccountSignsInAndSeesItsBalance() {
        ActivityController<HomeActivity> app = startApp("new@gmail.com");
        assertEquals("500", Common.userModel.getBalance());
        TextView balance = app.get().findViewById(R.id.txt_menu_balance);
        assertEquals("500", balance.getText().toString());
    }
}
