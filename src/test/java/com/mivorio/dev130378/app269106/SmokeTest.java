package com.mivorio.dev130378.app269106;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class) public class SmokeTest { @Test public void t() { android.app.Application a = org.robolectric.RuntimeEnvironment.getApplication(); org.junit.Assert.assertNotNull(a.getString(R.string.app_name)); } }
