package com.belnolia.cookaraclient.activity;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void oneMachineIsFoundAndLoggedIn() throws Exception {
        KaraokeMachine machine = Harness.machine("Living room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("login", 20000, () -> Cookara.LoginStatus == 1);
        assertEquals("login succeeded", Harness.latestToast());
        Harness.waitFor("db", 20000, () -> Cookara.DBStatus == 2);
        machine.stop();
    }
}
