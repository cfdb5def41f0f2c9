// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class UserServiceHelper {
    /** The current user's row from the "bos_user" table, or a row holding only its id. */
    public static DynamicObject getCurrentUser(String select) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject user = DataStore.load("bos_user", userId);
        if (user == null) {
            user = new DynamicObject("bos_user");
            user.set("id", userId);
        }
        return user;
    }
}
