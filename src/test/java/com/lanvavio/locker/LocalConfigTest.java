package com.lanvavio.locker;

import com.google.gson.Gson;
import com.lanvavio.locker.model.entity.ConfigEntity;
import com.lanvavio.locker.model.entity.UserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The two configs as MyApplication reads them on each start: shipped settings, a saved switch,
 * a stored user, and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigTest {

    @Test
    public void settingsAndUserSurviveARestartAndLogOutForgetsTheUser() {
        MyApplication app = MyApplication.getInstance();
        assertNull(app.user);
        ConfigEntity shipped = app.propertiesConfig.getConfig(ConfigEntity.class);
        assertEquals("127.0.0.1", shipped.getServerIP());
        assertEquals(18081, shipped.getSocketPort());
        assertTrue(shipped.isNotifyEnable());
        assertFalse(shipped.isShakeEnable());

        // the settings screen saves a switch, a login stores the user
        app.configEntity.setShakeEnable(true);
        app.propertiesConfig.setConfig(app.configEntity);
        app.sharedPreferenceConfig.setConfig(new Gson().fromJson(
                "{\"id\":\"13800000001\",\"name\":\"Li\",\"password\":\"e10adc\"}", UserDto.class));

        app.init();
        assertTrue(app.configEntity.isShakeEnable());
        assertTrue(app.configEntity.isNotifyEnable());
        assertEquals("13800000001", app.user.getId());
        assertEquals("Li", app.user.getName());

        // log-out as UserProfileActivity does it
        app.user = null;
        app.sharedPreferenceConfig.remove("password");
        app.init();
        assertNull(app.user);
        assertEquals("", app.sharedPreferenceConfig.getConfig(UserDto.class).getPassword());
    }
}
