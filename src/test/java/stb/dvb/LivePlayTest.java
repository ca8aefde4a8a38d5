package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.data.LivePlayMode;
import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.Box;

@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    @Test
    public void scanThenPlayAndSwitch() throws Exception {
        Context ctx = OnBox.start();
        assertEquals(Arrays.asList("CCTV-1", "CCTV-2", "Radio One", "News", "Sports"), OnBox.scan(ctx));

        LivePlayHelper live = LivePlayHelper.getInstance(ctx, LivePlayMode.Primary);
        final int[] started = new int[1];
        live.setOnEventListener(new LivePlayHelper.OnEventListener() {
            @Override
            public void onPlayStart(int serviceStartCnt, int receiveStartCnt) {
                started[0]++;
            }
        });
        live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 1, 0, LivePlayHelper.PlayListOrder.ByLogicNumber);
        assertNotNull(live.StartProgram());
        OnBox.waitFor(() -> started[0] == 1);
        assertEquals(101, Box.playing[0].serviceIdent.serviceId);
        live.switchToNextProgram();
        OnBox.waitFor(() -> started[0] == 2);
        assertEquals(102, Box.playing[0].serviceIdent.serviceId);
    }
}
