/*
 * Base class for the module's tests. Before each test it empties the in-memory DataStore and the
 * record of sent messages, then sets the current user, so no rows or messages carry over from one
 * test to the next. Helpers build bare references, save rows from name/value pairs, build an exam
 * plan with group members, read rows back through HRBaseServiceHelper and gather message
 * recipients. RecordingAcker captures whether a consumer acknowledged or denied a message.
 */
package kd.tdc.cadm.bussiness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Fresh in-memory data for every test, and small builders for rows. */
public abstract class CadmTestSupport {
    /**
     * The user id that every test runs as; resetHost sets it on the request context.
     */
    protected static final long USER = 10L;

    @Before
    public void resetHost() {
        DataStore.clear();
        MessageCenterServiceHelper.SENT.clear();
        RequestContext.get().setCurrUserId(USER);
    }

    protected static DynamicObject ref(String entity, long id) {
        // An unsaved row that holds only its id, which is enough to stand in a reference field.
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        return ref;
    }

    /** Saves a row of the entity built from name/value pairs. */
    protected static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(entity);
        // Pairs are read two at a time, so an odd count throws on the last name, and each name
        // must be a String.
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        // Returns the first row that DataStore.save gives back; tests read the stored id from it.
        return DataStore.save(row)[0];
    }

    /**
     * A plan whose entries take their handlers from their group members: one entry per user, with
     * item group 700 + user, in the reverse order of their seq.
     */
    protected static DynamicObject examPlanWithMembers(long... users) {
        DynamicObject plan = new DynamicObject("cadm_examplan");
        // The seq counts down from users.length. Users 21 and 22 give entries with seq 2 and 1 and
        // item groups 721 and 722, so sorting by seq reverses the order in which users were given.
        int seq = users.length;
        for (long user : users) {
            DynamicObject entry = plan.getDynamicObjectCollection("examplanentry").addNew();
            entry.set("seq", seq--);
            entry.set("itemgroup", save("cadm_examitemgroup", "id", 700L + user, "boid", 700L + user).getLong("id"));
            entry.set("addmode", "20");
            entry.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", ref("bos_user", user));
        }
        return DataStore.save(plan)[0];
    }

    protected static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne("", id);
    }

    protected static DynamicObject[] all(String entity) {
        return new HRBaseServiceHelper(entity).query("", new QFilter[0]);
    }

    protected static List<Long> recipients() {
        List<Long> users = new ArrayList<>();
        // Returns the user ids of every recorded message, one after another, in the iteration
        // order of SENT.
        MessageCenterServiceHelper.SENT.values().forEach(message -> users.addAll(message.getUserIds()));
        return users;
    }

    /** An acker that remembers "ack:id" or "deny:id". */
    public static final class RecordingAcker implements MessageAcker {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void ack(String messageId) {
            calls.add("ack:" + messageId);
        }

        @Override
        public void deny(String messageId) {
            calls.add("deny:" + messageId);
        }
    }
}
