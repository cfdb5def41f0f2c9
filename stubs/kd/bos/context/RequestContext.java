// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.context;

/** The signed-in user's context; the start and the tests set it for their thread. */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private long currUserId = 1L;
    private long orgId = 1L;
    private final Lang lang = new Lang("zh_CN");

    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public static class Lang {
        private final String langTag;

        Lang(String langTag) {
            this.langTag = langTag;
        }

        public String getLangTag() {
            return langTag;
        }
    }
}
