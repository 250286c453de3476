/*
 * Opens the parameter screen for model id 1001, waits for a group heading, and then checks that
 * the model name, maker and an engine value are shown.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** New-car detail: the parameter table of a model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NewCarDetailTest {

    @Before
    public void servers() throws Exception {
        CarTests.servers();
    }

    @Test
    public void parameterTableShowsTheModelsGroups() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCarParameterActivity.class).putExtra("id", 1001);
        Activity a = Robolectric.buildActivity(NewCarParameterActivity.class, intent).setup().get();
        // Once the 车身参数 group heading shows, the reply has been rendered, so the checks after it
        // need no wait.
        until(() -> text(a, "车身参数") != null);
        assertNotNull(text(a, "朗逸 2024款 1.5L 自动舒适版"));
        assertNotNull(text(a, "上汽大众"));
        assertNotNull(text(a, "自然吸气"));
    }
}
