/*
 * Reads an XML channel list with a SAX parser and writes its networks, transponders, programs and
 * element streams into the DVB content provider. Callers take the singleton, call prepare() with a
 * Context, then update() with a file or stream, then finish(). A dvb-s network row is inserted as
 * soon as its start tag is read. Transponders, programs and streams are queued in memory and
 * written when the enclosing network element closes, each child linked to the row id its parent's
 * insert returned. After a program's streams are written, the first stream of each type is copied
 * into that program's row.
 */
package android.ccdt.dvb.provider.update;

import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.utils.SortKeyGenerator;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ProgramXmlUpdate refresh dvb data base information from xml.<br>
 */
public final class ProgramXmlUpdate {
    /**
     * Shared by the outer class and the handler.
     */
    private static final DvbLog sLog = new DvbLog(ProgramXmlUpdate.class);
    /**
     * Created lazily by getInstance().
     */
    private static ProgramXmlUpdate sInstance = null;
    /**
     * Set by prepare() and cleared by finish(). Every provider insert, query and update made
     * during parsing goes through it, so update() has to run between those two calls.
     */
    private Context mContext = null;

    /**
     * Private, so instances only come from getInstance().
     */
    private ProgramXmlUpdate() {
    }

    /** get the singleton instance of ProgramXmlUpdate */
    public static final ProgramXmlUpdate getInstance() {
        // Fast path: once the instance exists it is returned without taking the class lock.
        if (sInstance != null) {
            return sInstance;
        }

        // Creation runs under the class lock and the null check is repeated inside it, so two
        // threads that both pass the first check still build only one instance.
        synchronized (ProgramXmlUpdate.class) {
            if (sInstance == null) {
                sLog.LOGD("getInstance(), create instance of ProgramXmlUpdate");

                sInstance = new ProgramXmlUpdate();
            }
        }

        return sInstance;
    }

    /**
     * set the condition and get ready for update, must call finish() after call
     * this function
     */
    public synchronized boolean prepare(Context context) {
        // Synchronized on the instance, like finish() and both update() overloads, so the Context
        // cannot be swapped or cleared while a parse is using it.
        sLog.LOGD("prepare(), enter！");

        // A null Context is rejected and any Context stored earlier is left in place.
        if (context == null) {
            sLog.LOGE("prepare(), invalid param! context=" + context);

            return false;
        }

        // Kept until finish(). Calling prepare() again simply replaces it.
        mContext = context;
        return true;
    }

    /**
     * do some thing when call prepare() success before, must call this function
     * to notice update end
     */
    public synchronized boolean finish() {
        sLog.LOGD("finish(), enter！");

        // From here on update(File) returns false until prepare() succeeds again.
        mContext = null;
        return true;
    }

    /**
     * refresh dvb data base info, call it must after call prepare() success.
     */
    public synchronized boolean update(File xmlFile) {
        // Each failed check returns false before any file is opened. canRead() is also false for a
        // path that does not exist.
        if (mContext == null || xmlFile == null || !xmlFile.canRead()) {
            sLog.LOGE("update(), invalid param! context=" + mContext + ", xmlFile=" + xmlFile);

            return false;
        }

        sLog.LOGD("update(), enter！ xmlFile=" + xmlFile);
        // Stays false if opening the file or the parse throws.
        boolean result = false;
        FileInputStream fis = null;

        try {
            // This overload opens the stream itself and closes it in the finally block, whatever
            // the outcome of the parse.
            fis = new FileInputStream(xmlFile);
            result = update(fis);
        } catch (Exception e) {
            // Only errors from opening the file reach this catch and end in false. Parse failures
            // are already turned into false by the stream overload.
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // A failure to close is printed and does not change the returned result.
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * refresh dvb data base info, call it must after call prepare() success.
     */
    public synchronized boolean update(InputStream inputStream) {
        // The Context is not checked here. The handler uses mContext for every provider call, so
        // prepare() must have succeeded before this overload is called directly.
        if (inputStream == null) {
            sLog.LOGE("update(), inputStream is null!");

            return false;
        }

        // A fresh factory and a fresh handler are made on each call, so no queues or counters
        // carry over from an earlier update.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;

        try {
            // keep the parser from loading external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Namespace awareness makes the parser fill in localName and the attributes' local
            // names. The handler matches element names and column keys against exactly those.
            spf.setNamespaceAware(true);
            sp = spf.newSAXParser();
            // Database writes happen during this parse as each network element closes. If the
            // parse then fails, the networks already flushed stay in the database and only the
            // return value reports the failure.
            DvbXmlContentHandler handler = new DvbXmlContentHandler();
            sp.parse(inputStream, handler);
        } catch (Exception e) {
            // Covers parser setup errors, malformed XML, and the RuntimeException the handler
            // throws when a flush fails. Each of these gives false.
            e.printStackTrace();
            return false;
        }

        // True means the parse finished, not that every row was inserted. Single insert failures
        // inside the handler are only logged and skipped.
        return true;
    }

    /**
     * Collects transponders, programs and element streams during the SAX parse and writes them
     * when each network element closes. Programs and streams are grouped under the transponder or
     * program they follow and linked to the row ids that their parents' inserts return.
     */
    private class DvbXmlContentHandler extends DefaultHandler {
        /**
         * Local element names the handler reacts to. Any other element only changes elementName.
         */
        private static final String NOTE_NETWORK = "network";
        private static final String NOTE_TRANSPONDER = "transponder";
        private static final String NOTE_PROGRAM = "program";
        private static final String NOTE_ELEMENT_STREAM = "elementstream";
        /**
         * This network attribute decides how networkKey is set. It is removed from the values
         * before a network row is written.
         */
        private static final String NETWORK_TYPE = "type";
        private static final String NETWORK_TYPE_DVB_S = "dvb-s";
        private static final String NETWORK_TYPE_DVB_C = "dvb-c";
        private static final String NETWORK_TYPE_DVB_T = "dvb-t";

        /**
         * Local name of the element opened last. Any end tag resets it to an empty string, and
         * only characters() reads it.
         */
        private String elementName;
        /**
         * Network key that queued transponders receive as NetworksId. It keeps its value from one
         * network element to the next and is changed only in insertNetwork().
         */
        private int networkKey = 0;
        /**
         * The transponder queued last. Programs are grouped under it and written with the row id
         * that its insert returns.
         */
        private ContentValues prefabricateTp = null;
        /**
         * The program queued last. Element streams are grouped under it and written with the row
         * id that its insert returns in the same way.
         */
        private ContentValues prefabricateProgram = null;

        /**
         * Counters that hand out LogicNumber values for networks, transponders and programs. They
         * live for one handler, which means one update() call, and are not reset between network
         * elements, so numbering continues across networks.
         */
        private int networkLogicNumber = 3;
        private int tpLogicNumber = 0;
        private int programLogicNumber = 1;

        /**
         * Transponders queued for the current network, in document order. The order matters
         * because batch results are matched back to this vector by index.
         */
        private Vector<ContentValues> tpsInsertVector = new Vector<ContentValues>();
        /**
         * Programs are keyed by the transponder they follow, and streams (next map) by the program
         * they follow. Keys are compared by reference, so an entry is still found after its
         * ContentValues gains NetworksId, TransponderId or LogicNumber, or is cleared.
         * Content-based equality would not survive those changes.
         */
        private Map<ContentValues, Vector<ContentValues>> programsInsertMap = new IdentityHashMap<ContentValues, Vector<ContentValues>>();
        private Map<ContentValues, Vector<ContentValues>> essInsertMap = new IdentityHashMap<ContentValues, Vector<ContentValues>>();
        /**
         * Program LogicNumber values already handed out during this parse, used to spot a repeated
         * request.
         */
        private Set<Integer> logicNumSet = new HashSet<Integer>();

        /**
         * Column templates used only for their keys: each is the list of attribute names copied
         * into its table, and any other attribute is dropped. The empty instances created here are
         * replaced in the constructor.
         */
        private ContentValues networkValues = new ContentValues();
        private ContentValues transponderValues = new ContentValues();
        private ContentValues programValues = new ContentValues();
        private ContentValues elementstreamValues = new ContentValues();

        public DvbXmlContentHandler() {
            sLog.LOGD("DvbXmlContentHandler(), enter!");

            // The templates are fetched once per handler, and so once per update() call.
            networkValues = Program.getTableNetworksColumnSet(null);
            transponderValues = Program.getTableTranspondersColumnSet(null);
            programValues = Program.getTableProgramsColumnSet(null);
            elementstreamValues = Program.getTableElementStreamColumnSet(null);
        }

        @Override
        public void startDocument() throws SAXException {
            sLog.LOGD("startDocument(), start xml doc resolving!");

            // Queues and the set of used logic numbers start empty for each document.
            tpsInsertVector.clear();
            programsInsertMap.clear();
            essInsertMap.clear();
            logicNumSet.clear();
        }

        @Override
        public void endDocument() throws SAXException {
            sLog.LOGD("endDocument(), finish xml doc resolving!");

            // Whatever is still queued at the end is discarded here instead of written. This
            // includes items queued after the last network closed and programs of transponders
            // that were never inserted.
            tpsInsertVector.clear();
            programsInsertMap.clear();
            essInsertMap.clear();
            logicNumSet.clear();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            elementName = localName;

            // Only one of the four checks can match a given name, and anything queued here waits
            // for the closing network tag.
            if (localName.equals(NOTE_NETWORK)) {
                insertNetwork(attributes);
            }

            if (localName.equals(NOTE_TRANSPONDER)) {
                addTransponderForInsert(attributes);
            }

            if (localName.equals(NOTE_PROGRAM)) {
                addProgramForInsert(attributes);
            }

            if (localName.equals(NOTE_ELEMENT_STREAM)) {
                addElementStreamForInsert(attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            elementName = "";

            // Closing a network is the only point at which transponders, programs and streams are
            // written. The flush covers everything queued since the previous flush, including
            // elements that were not nested inside this network.
            if (localName.equals(NOTE_NETWORK)) {
                insertContentToDatabase();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text content is never used. This only logs when text arrives before any element has
            // opened.
            if (elementName == null) {
                sLog.LOGW("characters(), the element name is null!");
            }
        }

        private void insertNetwork(Attributes attributes) {
            // With no attributes, networkKey keeps its old value, so the transponders that follow
            // attach to the network set before.
            if (attributes == null || attributes.getLength() == 0) {
                sLog.LOGE("insertNetwork(), invalid attributes or datebase is not open!");
                return;
            }

            String type = attributes.getValue(NETWORK_TYPE);

            // dvb-c and dvb-t map to fixed default keys and insert no row. A type matching none of
            // the three leaves networkKey unchanged.
            if (type.equals(NETWORK_TYPE_DVB_C)) {
                networkKey = Program.DefaultNetwork.DVB_C.getKey();
            }

            if (type.equals(NETWORK_TYPE_DVB_T)) {
                networkKey = Program.DefaultNetwork.DVB_T.getKey();
            }

            if (type.equals(NETWORK_TYPE_DVB_S)) {
                // For dvb-s, networkKey is first raised to at least DVB_S_BEGIN_KEY. If the insert
                // below fails or throws, the transponders that follow then carry that value, or
                // the row id of an earlier dvb-s network, rather than a dvb-c or dvb-t key.
                if (networkKey < Program.DefaultNetwork.DVB_S_BEGIN_KEY.getKey()) {
                    networkKey = Program.DefaultNetwork.DVB_S_BEGIN_KEY.getKey();
                }

                // Only attributes whose local name is a networks column are copied.
                ContentValues values = new ContentValues();

                try {
                    for (int i = 0; i < attributes.getLength(); i++) {
                        if (networkValues.containsKey(attributes.getLocalName(i))) {
                            values.put(attributes.getLocalName(i), attributes.getValue(i));
                        }
                    }

                    values.remove(NETWORK_TYPE);
                    // Post-increment: the first dvb-s network gets LogicNumber 3 and the next one
                    // 4. A failed insert gives its number back below.
                    values.put("LogicNumber", networkLogicNumber++);

                    ContentResolver resolver = mContext.getContentResolver();
                    Uri uri = resolver
                            .insert(Program.URI.TABLE_NETWORKS, values);
                    // parseId reads the numeric last segment of the returned Uri, and -1 is
                    // treated as a failed insert. A null Uri or a non-numeric segment throws
                    // instead and lands in the catch.
                    long value = ContentUris.parseId(uri);
                    if (value == -1) {
                        sLog.LOGE("insertNetwork(), insert new dvb-s network failed. name="
                                + values.getAsString("NetworkName"));

                        --networkLogicNumber;
                    } else {
                        // The new row id becomes the key for every transponder that follows, until
                        // another network element changes it.
                        networkKey = (int) value;
                    }
                } catch (Exception e) {
                    // After an exception the logic number is not given back, and networkKey keeps
                    // the value set before the insert.
                    sLog.LOGE("insertNetwork(), insert new dvb-s network failed with exception!");
                } finally {
                    if (values != null) {
                        values.clear();
                        values = null;
                    }
                }
            }
        }

        /**
         * Queues one transponder under the current networkKey and makes it prefabricateTp, which
         * groups the programs that follow.
         */
        private void addTransponderForInsert(Attributes attributes) {
            if (attributes == null || attributes.getLength() == 0 || tpsInsertVector == null) {
                sLog.LOGE("addTransponderForInsert(), invalid attributes or datebase is not open!");
                return;
            }

            ContentValues values = new ContentValues();

            // As for networks, only attributes that name a transponders column are kept.
            for (int i = 0; i < attributes.getLength(); i++) {
                if (transponderValues.containsKey(attributes.getLocalName(i))) {
                    values.put(attributes.getLocalName(i), attributes.getValue(i));
                }
            }

            try {
                // The key is captured at the start tag, so a transponder belongs to the network
                // that came before it even if networkKey changes before the flush.
                values.put("NetworksId", (Integer) networkKey);

                tpsInsertVector.add(values);
                // The transponder becomes the grouping key for every program until the next
                // transponder element, even across a network flush.
                prefabricateTp = values;
            } catch (Exception e) {
                sLog.LOGE("addTransponderForInsert(), add tp for insert failed with exception!");

                for (int i = 0; i < attributes.getLength(); i++) {
                    sLog.LOGE("\t" + attributes.getLocalName(i) + " = "
                            + attributes.getValue(i));
                }
            }
        }

        /**
         * Queues one program under the current prefabricateTp. A program that appears before any
         * transponder is grouped under null, which is never written, so such a program is never
         * inserted.
         */
        private void addProgramForInsert(Attributes attributes) {
            if (attributes == null || attributes.getLength() == 0 || programsInsertMap == null) {
                sLog.LOGE("addProgramForInsert(), invalid attributes or datebase is not open!");
                return;
            }

            try {
                ContentValues values = new ContentValues();

                for (int i = 0; i < attributes.getLength(); i++) {
                    // Only attributes naming a programs column are kept, and that can include a
                    // LogicNumber request, which is handled at flush time.
                    if (programValues.containsKey(attributes.getLocalName(i))) {
                        values.put(attributes.getLocalName(i), attributes.getValue(i));
                    }
                }

                // The first program under a transponder creates that transponder's vector, and
                // later ones append to it, so a vector's order is document order.
                if (programsInsertMap.containsKey(prefabricateTp)) {
                    programsInsertMap.get(prefabricateTp).add(values);
                } else {
                    Vector<ContentValues> forProInsert = new Vector<ContentValues>();
                    forProInsert.add(values);

                    programsInsertMap.put(prefabricateTp, forProInsert);
                }

                // The streams that follow attach to this program until the next program element.
                prefabricateProgram = values;
            } catch (Exception e) {
                sLog.LOGE("addProgramForInsert(), failed with exception!");

                for (int i = 0; i < attributes.getLength(); i++) {
                    sLog.LOGE("\t" + attributes.getLocalName(i) + " = "
                            + attributes.getValue(i));
                }
            }
        }

        /**
         * Queues one stream under the current prefabricateProgram, so it belongs to the program
         * element it follows. Streams before any program go under null and are never written.
         */
        private void addElementStreamForInsert(Attributes attributes) {
            if (attributes == null || attributes.getLength() == 0 || essInsertMap == null) {
                sLog.LOGE("addElementStreamForInsert(), invalid attributes or datebase is not open!");
                return;
            }

            try {
                ContentValues values = new ContentValues();

                for (int i = 0; i < attributes.getLength(); i++) {
                    // Only attributes naming an element stream column are kept. ProgramId is added
                    // at flush time.
                    if (elementstreamValues.containsKey(attributes.getLocalName(i))) {
                        values.put(attributes.getLocalName(i), attributes.getValue(i));
                    }
                }

                // As with programs, the first stream under a program creates its vector, and the
                // streams keep document order.
                if (essInsertMap.containsKey(prefabricateProgram)) {
                    essInsertMap.get(prefabricateProgram).add(values);
                } else {
                    Vector<ContentValues> esForInsert = new Vector<ContentValues>();
                    esForInsert.add(values);

                    essInsertMap.put(prefabricateProgram, esForInsert);
                }
            } catch (Exception e) {
                sLog.LOGE("addElementStreamForInsert(), failed with exception!");

                for (int i = 0; i < attributes.getLength(); i++) {
                    sLog.LOGE("\t" + attributes.getLocalName(i) + " = "
                            + attributes.getValue(i));
                }
            }
        }

        /**
         * Writes everything queued for the network that just closed. First all transponders go in
         * one batch. Then, for each inserted transponder with queued programs, those programs go in
         * a batch. Next come the streams of each inserted program that has queued streams. Last,
         * stream details are copied into the program rows.
         */
        private void insertContentToDatabase() {
            // With no queued transponders nothing is written. Programs or streams queued in the
            // meantime stay in their maps until the document ends.
            if (tpsInsertVector == null || tpsInsertVector.isEmpty()) {
                return;
            }

            try {
                ArrayList<ContentProviderOperation> OpsList = new ArrayList<ContentProviderOperation>();

                // begin to resolve current transponder vector
                // first, insert the tp to database
                for (int i = 0; i < tpsInsertVector.size(); i++) {
                    ContentValues tpValues = tpsInsertVector.get(i);
                    // Transponder numbers start at 1 and count across every network in the parse.
                    // A transponder that is numbered and then stopped by the network check below
                    // still uses up its number.
                    tpValues.put("LogicNumber",
                            (Integer) (++tpLogicNumber));

                    // The network row must still exist under the key the transponder was queued
                    // with. The check uses one provider query for each transponder.
                    int networkKey = tpValues.getAsInteger("NetworksId");
                    String checkString = "_id = ?";
                    String[] args = {
                            String.valueOf(networkKey)
                    };
                    Cursor c = null;

                    // stop collecting transponders once the network can not be found
                    try {
                        c = mContext.getContentResolver().query(
                                Program.URI.TABLE_NETWORKS, null, checkString, args, null);
                        if (null == c || !c.moveToFirst()) {
                            if (c != null) {
                                c.close();
                            }
                            // Breaking instead of skipping keeps OpsList a prefix of
                            // tpsInsertVector, and the index matching of batch results below
                            // relies on that. The transponders from this point on, and everything
                            // queued under them, are not written.
                            break;
                        }
                    } catch (Exception e) {
                        sLog.LOGW("insertContentToDatabase(), query netwrok failed with exception! "
                                + e.getMessage());
                        break;
                    } finally {
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }

                    // One insert per transponder. They are all sent together in the single
                    // applyBatch below.
                    ContentProviderOperation ops = ContentProviderOperation.newInsert(
                            Program.URI.TABLE_TRANSPONDERS)
                            .withValues(tpValues)
                            .build();
                    OpsList.add(ops);
                }

                ContentProviderResult[] tpResults = null;
                if (!OpsList.isEmpty()) {
                    sLog.LOGD("insertContentToDatabase(), apply current batch actions to database, tp");

                    // applyBatch returns one result per operation in order, so tpResults[t] is the
                    // insert of tpsInsertVector.get(t). A provider failure throws, and the catch
                    // at the end rethrows it, so no programs or streams of this network are
                    // written.
                    tpResults = mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", OpsList);
                    OpsList.clear();
                }else{
                    sLog.LOGW("insertContentToDatabase(), batch actions is empty for transponder!");
                }

                // second, the inserted tps in the order they were queued: each one's programs
                // are written with the row id that its insert returned
                if (tpResults != null) {
                    for (int t = 0; t < tpResults.length; t++) {
                        // A row id of zero or less is unusable, so that transponder's programs are
                        // skipped and stay in the map until the document ends.
                        int tpKey = (int) ContentUris.parseId(tpResults[t].uri);
                        ContentValues tpQueued = tpsInsertVector.get(t);

                        if (tpKey <= 0 || programsInsertMap == null || programsInsertMap.isEmpty()
                                || !programsInsertMap.containsKey(tpQueued)) {
                            continue;
                        }

                        // third, query the prepare program of current tp
                        Vector<ContentValues> programsVector = programsInsertMap.get(tpQueued);

                        if (programsVector == null || programsVector.isEmpty()) {
                            continue;
                        }

                        for (int j = 0; j < programsVector.size(); j++) {
                            ContentValues proValues = programsVector.get(j);
                            // The counter value is the fallback. It is used, and then advanced,
                            // whenever the program gives no LogicNumber or asks for one that is
                            // already taken.
                            int curPorgramLogicNum = programLogicNumber;

                            // forth, check current logic number of current
                            // program is same as others
                            if (proValues.containsKey("LogicNumber")) {
                                // The attribute is stored as a string, which getAsInteger parses.
                                // Example, starting with counter 1 and an empty set: a request for
                                // 5 gets 5 and moves the counter to 6; a second request for 5
                                // finds it taken and gets 6, counter 7; a program with no request
                                // then gets 7. A request of -3 is treated as 0. A non-numeric
                                // request gives null, and the unboxing throws into the catch at
                                // the end.
                                int logicNum = proValues.getAsInteger(
                                        "LogicNumber").intValue();
                                logicNum = logicNum < 0 ? 0 : logicNum;

                                if (logicNumSet.contains(logicNum)) {
                                    curPorgramLogicNum = programLogicNumber++;
                                } else {
                                    curPorgramLogicNum = logicNum;

                                    if (programLogicNumber <= logicNum) {
                                        programLogicNumber = logicNum + 1;
                                    }
                                }
                            } else {
                                curPorgramLogicNum = programLogicNumber++;
                            }

                            // finally, insert the current program
                            proValues.put("TransponderId", (Integer) tpKey);
                            // TransponderId always comes from the row id this transponder's insert
                            // returned, overriding any value that was copied from the XML.
                            proValues.put("LogicNumber",
                                    (Integer) curPorgramLogicNum);

                            // avoids the sort key is null value
                            if (proValues.get("SortKey") == null) {
                                // If the XML gave no SortKey, one is generated from the service
                                // name and service id by SortKeyGenerator.
                                StChannel channel = new StChannel();
                                channel.serviceName = proValues
                                        .getAsString("ServiceName");
                                channel.serviceIdent = new StServiceIdent();
                                channel.serviceIdent.serviceId = proValues
                                        .getAsInteger("ServiceId");
                                String sorkKey = SortKeyGenerator.getInstance()
                                        .getProgramSortKey(channel);

                                proValues.put("SortKey", sorkKey);
                            }

                            // Programs of one transponder are sent as one batch, separate from the
                            // batches of other transponders.
                            ContentProviderOperation ops = ContentProviderOperation.newInsert(
                                    Program.URI.TABLE_PROGRAMS)
                                    .withValues(proValues)
                                    .build();
                            OpsList.add(ops);

                            // After clearing, the same object still acts as the reference key
                            // under which this program's streams were queued.
                            proValues.clear();

                            // The number is recorded as soon as it is assigned. A later program in
                            // the same batch that asks for it is therefore moved to the counter.
                            logicNumSet.add(curPorgramLogicNum);
                        }

                        ContentProviderResult[] proResults = null;
                        // Each program in the vector became exactly one operation, in order, so
                        // proResults[p] corresponds to programsVector.get(p).
                        if (!OpsList.isEmpty()) {
                            sLog.LOGD("insertContentToDatabase(), apply current batch actions to database, program");

                            // fifth, apply the batch operations to database
                            proResults = mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", OpsList);

                            OpsList.clear();
                        }else{
                            sLog.LOGW("insertContentToDatabase(), batch actions is empty for program!");
                        }

                        // sixth, resolved the es info of current tp: each inserted program's
                        // streams are written with the row id that its insert returned
                        if (proResults != null) {
                            for (int p = 0; p < proResults.length; p++) {
                                // Only -1 is screened out here. A zero or negative id is instead
                                // caught by updateProgramElementStream's own check.
                                int proKey = (int) ContentUris.parseId(proResults[p].uri);
                                ContentValues proQueued = programsVector.get(p);

                                if (proKey == -1 || essInsertMap == null || essInsertMap.isEmpty()
                                        || !essInsertMap.containsKey(proQueued)) {
                                    continue;
                                }

                                Vector<ContentValues> esVector = essInsertMap.get(proQueued);

                                if (esVector == null || esVector.isEmpty()) {
                                    continue;
                                }

                                // seventh, resolve the es of current program
                                for (int w = 0; w < esVector.size(); w++) {
                                    // Each stream gets ProgramId from its program's returned row
                                    // id and is inserted on its own, outside any batch. A failed
                                    // insert is only logged, and the loop continues with the next
                                    // stream.
                                    ContentValues esValues = esVector.get(w);
                                    esValues.put("ProgramId",
                                            (Integer) proKey);

                                    // insert current es
                                    ContentResolver resolver = mContext.getContentResolver();
                                    Uri elementStreamUri = resolver.insert(
                                            Program.URI.TABLE_ELEMENT_STREAM, esValues);
                                    long elementStreamIdentity = ContentUris
                                            .parseId(elementStreamUri);

                                    if (elementStreamIdentity == -1) {
                                        sLog.LOGW("current element stream insert failed!");
                                    }

                                    esValues.clear();
                                }

                                // Removing handled entries keeps them from being matched again.
                                // Streams of programs that were not inserted stay until the
                                // document ends.
                                essInsertMap.remove(proQueued);

                                // update the program info with the data from
                                // element stream (0 video, 1 audio, 2 teletext, 3 subtitle)
                                updateProgramElementStream(1, proKey);
                                // Each call writes its own set of program columns, so the order of
                                // the four calls does not change the result. A type with no stream
                                // leaves its columns untouched.
                                updateProgramElementStream(0, proKey);
                                updateProgramElementStream(2, proKey);
                                updateProgramElementStream(3, proKey);
                            }
                        }

                        // Removed once its programs and streams are handled. Entries for skipped
                        // transponders remain until endDocument clears them.
                        programsInsertMap.remove(tpQueued);
                    }
                }

                // The queue is emptied even when the network check stopped early, so the unwritten
                // transponders are dropped rather than retried with the next network.
                if (!tpsInsertVector.isEmpty()) {
                    tpsInsertVector.clear();
                }
            } catch (Exception e) {
                sLog.LOGE("insert transponder or program failed! " + e.getMessage());
                // Any failure, including a provider error from applyBatch, is rethrown unchecked
                // so that it ends the parse and update() returns false. Rows written before the
                // failure stay in place.
                throw new RuntimeException(e);
            }
        }

        private void updateProgramElementStream(int type, int programKey) {
            // Guards against a program id that does not name a real row, so no query runs for it.
            if (programKey <= 0) {
                sLog.LOGW("updateProgramElementStream(), the update program is not exists!");
                return;
            }

            // Matches the element streams of one program that have the given type.
            String selection = "ProgramId = ? and Type = ?";
            String[] selectionArgs = {
                    String.valueOf(programKey), String.valueOf(type)
            };
            Cursor cur = null;

            try {
                ContentResolver resolver = mContext.getContentResolver();

                // query some info from element stream which is proper to first
                // es for current program
                cur = resolver.query(Program.URI.TABLE_ELEMENT_STREAM, null, selection,
                        selectionArgs, null);
                // When the program has no stream of this type, its row is left unchanged.
                if (cur == null || cur.getCount() == 0 || !cur.moveToFirst()) {
                    sLog.LOGW("updateProgramElementStream(), update program element stream info failed cause the es info not exists! programKey="
                            + programKey
                            + ", esType="
                            + type);

                    return;
                }

                // Only the first row is used. The query passes no sort order, so when a program
                // has several streams of one type, the provider's default order picks which one is
                // copied.
                int proKeyInEsInfo = cur.getInt(cur.getColumnIndex("ProgramId"));

                // The row's ProgramId is compared with the requested key, and a mismatch leaves
                // the program unchanged.
                if (programKey != proKeyInEsInfo) {
                    sLog.LOGW("updateProgramElementStream(), update program element stream info failed cause programKey is not match! programKey="
                            + programKey
                            + ", proKeyInEsInfo="
                            + proKeyInEsInfo);

                    return;
                }

                // prepare to update the program info
                selection = "_id = ?";
                selectionArgs = new String[] {
                        String.valueOf(programKey)
                };
                int result = -1;

                // Every case copies StreamPid, PesType and FTAFlag into the columns for its type.
                // LangCode goes to AudioLangCode for audio and to the StreamDesc column for
                // teletext and subtitle, while video copies no language. All values are read as
                // strings.
                switch (type) {
                    case 0: {
                        ContentValues values = new ContentValues();
                        values.put("VideoStreamPid",
                                cur.getString(cur.getColumnIndex("StreamPid")));
                        values.put("VideoPesType",
                                cur.getString(cur.getColumnIndex("PesType")));
                        values.put("VideoFtaFlag",
                                cur.getString(cur.getColumnIndex("FTAFlag")));

                        result = resolver.update(Program.URI.TABLE_PROGRAMS, values, selection,
                                selectionArgs);

                        break;
                    }
                    case 1: {
                        ContentValues values = new ContentValues();
                        values.put("AudioStreamPid",
                                cur.getString(cur.getColumnIndex("StreamPid")));
                        values.put("AudioPesType",
                                cur.getString(cur.getColumnIndex("PesType")));
                        values.put("AudioLangCode",
                                cur.getString(cur.getColumnIndex("LangCode")));
                        values.put("AudioFtaFlag",
                                cur.getString(cur.getColumnIndex("FTAFlag")));

                        result = resolver.update(Program.URI.TABLE_PROGRAMS, values, selection,
                                selectionArgs);

                        break;
                    }
                    case 2: {
                        ContentValues values = new ContentValues();
                        values.put("TeletextStreamPid",
                                cur.getString(cur.getColumnIndex("StreamPid")));
                        values.put("TeletextPesType",
                                cur.getString(cur.getColumnIndex("PesType")));
                        values.put("TeletextStreamDesc",
                                cur.getString(cur.getColumnIndex("LangCode")));
                        values.put("TeletextFtaFlag",
                                cur.getString(cur.getColumnIndex("FTAFlag")));

                        result = resolver.update(Program.URI.TABLE_PROGRAMS, values, selection,
                                selectionArgs);

                        break;
                    }
                    case 3: {
                        ContentValues values = new ContentValues();
                        values.put("SubtitleStreamPid",
                                cur.getString(cur.getColumnIndex("StreamPid")));
                        values.put("SubtitlePesType",
                                cur.getString(cur.getColumnIndex("PesType")));
                        values.put("SubtitleStreamDesc",
                                cur.getString(cur.getColumnIndex("LangCode")));
                        values.put("SubtitleFtaFlag",
                                cur.getString(cur.getColumnIndex("FTAFlag")));

                        result = resolver.update(Program.URI.TABLE_PROGRAMS, values, selection,
                                selectionArgs);

                        break;
                    }
                    // Any other type writes nothing, so result stays -1 and the failure log below
                    // follows.
                    default: {
                        sLog.LOGW("unknow element stream type! cannot be update!");

                        break;
                    }
                }

                // update returns the number of rows changed, and zero means no program row has
                // this _id.
                if (result <= 0) {
                    sLog.LOGW("updateProgramElementStream(), update program element stream info failed! programKey="
                            + programKey
                            + ", esType="
                            + type);

                    return;
                }
            } catch (Exception e) {
                // Exceptions are logged and not rethrown, so a failure for one type does not stop
                // the other types or the rest of the flush.
                sLog.LOGE("updateProgramElementStream(), update program element stream info failed with exception! programKey="
                        + programKey
                        + ", esType="
                        + type);
            } finally {
                // The cursor is closed on every path, including the early returns above.
                if (null != cur) {
                    cur.close();
                }
            }
        }

    }
}
