/*
 * Checks that the two switches on the common settings screen are persisted. A freshly logged-in
 * account opens the screen from profile row 1 and taps each switch once. A new config then loads
 * from storage, where the shake flag must read true and the notify flag false.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.ConfigEntity;
import com.lidroid.xutils.util.config.IConfig;
import com.lidroid.xutils.util.config.PropertiesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingsActivityTest {

    @Test
    public void theSwitchesAreSavedAndReadBackOnTheNextStart() {
        UserProfileActivity profile = profile(logIn(newNumber()));
        tapRow(profile, R.id.action_list, 1);
        CommonSettingsActivity settings = next(profile, CommonSettingsActivity.class);
        row(settings, R.id.gesturepwd_settings_list, 0).findViewById(R.id.settings_item_switch).performClick();
        row(settings, R.id.gesturepwd_settings_list, 1).findViewById(R.id.settings_item_switch).performClick();

        // A fresh IConfig is loaded instead of asking the activity, so the assertions see only
        // what was written to storage, as the next start would.
        IConfig atStart = PropertiesConfig.getPropertiesConfig(settings);
        atStart.loadConfig();
        ConfigEntity saved = atStart.getConfig(ConfigEntity.class);
        assertTrue(saved.isShakeEnable());
        assertFalse(saved.isNotifyEnable());
    }
}
