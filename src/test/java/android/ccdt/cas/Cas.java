package android.ccdt.cas;

import android.ccdt.cas.jni.JniCas;
import android.ccdt.data.PropertyKeys;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import stb.host.Box;
import stb.host.ShadowJniCas;

/** A fresh CA of one category on a fresh card, and a listener that writes down what it hears. */
final class Cas {

    private Cas() {
    }

    /** Forgets the CA singletons, resets the card and names the category (null: the profile's). */
    static Context start(String category) {
        Box.forgetSdkState("android.ccdt.config.Config", "android.ccdt.cas.CasHelper", "android.ccdt.cas.CasNotify",
                "android.ccdt.cas.CasEventDescription", "android.ccdt.cas.shuma.ShumaErrorXMLHandler");
        JniCas.mCaListener = null;
        ShadowJniCas.reset();
        if (category == null) {
            ShadowSystemProperties.reset();
        } else {
            PropertyKeys.setProperty("ro.sys.cas.category", category);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the category with its notifier and this listener on it. */
    static Heard listen(String category) {
        Heard heard = new Heard();
        CasNotify.getInstance(start(category)).setMessageListener(heard);
        return heard;
    }

    /** A listener that notes each call as a word with the message's parameters. */
    static final class Heard extends CasNotify.CaMessageListener {
        final List<String> said = new ArrayList<String>();
        CasNotify.CaMessageInfo last;

        private void note(String what, CasNotify.CaMessageInfo m) {
            last = m;
            StringBuilder s = new StringBuilder(what);
            if (m != null && m.params != null) {
                for (Integer p : m.params) {
                    s.append(' ').append(p);
                }
            }
            said.add(s.toString());
        }

        /** What was heard since the last call, then forgotten. */
        List<String> take() {
            List<String> s = new ArrayList<String>(said);
            said.clear();
            return s;
        }

        @Override
        public void onClearAllNotify() {
            note("clear", null);
        }

        @Override
        public void onSmartCardReady(CasNotify.CaMessageInfo m) {
            note("ready", m);
        }

        @Override
        public void onSmartCardNotExist(CasNotify.CaMessageInfo m) {
            note("noCard", m);
        }

        @Override
        public void onSmartCardNotRecognize(CasNotify.CaMessageInfo m) {
            note("unknownCard", m);
        }

        @Override
        public void onProgramNotEntitled(CasNotify.CaMessageInfo m) {
            note("notEntitled", m);
        }

        @Override
        public void onEMailArrival(CasNotify.CaMessageInfo m) {
            note("mail", m);
        }

        @Override
        public void onAnnouceArrival(CasNotify.CaMessageInfo m) {
            note("announce", m);
        }

        @Override
        public void onFingerArrival(CasNotify.CaMessageInfo m) {
            note("finger", m);
        }

        @Override
        public void onCasNotifyShow(CasNotify.CaMessageInfo m) {
            note("show", m);
        }

        @Override
        public void onMessageOccur(CasNotify.CaMessageInfo m) {
            note("message " + m.msgId, m);
        }
    }
}
