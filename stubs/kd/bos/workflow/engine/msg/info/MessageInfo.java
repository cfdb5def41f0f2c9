// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Holds a workflow message's fields through setters: only the user ids can be read back, and
 * toString shows the entity number, data id, recipients, title and link.
 */
public class MessageInfo {
    private Long bizDataId;
    private String entityNumber;
    private String type;
    private String title;
    private String content;
    private String contentUrl;
    private List<Long> userIds;
    private Long senderId;
    private Date sendTime;
    private String tag;
    private String templateNumber;
    private LocaleString messageTag;

    public void setBizDataId(Long bizDataId) { this.bizDataId = bizDataId; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setType(String type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public void setSenderId(Long senderId) { this.senderId = senderId; }
    public void setSendTime(Date sendTime) { this.sendTime = sendTime; }
    public void setTag(String tag) { this.tag = tag; }
    public void setTemplateNumber(String templateNumber) { this.templateNumber = templateNumber; }
    public void setMessageTag(LocaleString messageTag) { this.messageTag = messageTag; }

    @Override
    public String toString() {
        return entityNumber + "#" + bizDataId + " to " + userIds + ": " + title + " " + contentUrl;
    }
}
