/*
 * Publish packet that is either parsed from received bytes or built for sending, holding a topic,
 * message id, payload and property list. The parsing constructor reads topic and message id from
 * the buffer, and readPayload later rewinds and walks past them to reach the payload. The building
 * constructor writes topic and message id at once and keeps the payload aside until serialize
 * appends properties and payload. Properties are parallel name and value lists, read by the
 * getters and replaced by setUserProperties or addUserProperties. propertiesDirty decides whether
 * serialize writes a property block and whether readPayload skips one.
 */
package SolnoFen;

public class PublishPacket extends MqttPacket {
   private String topicName;
   /**
    * Set to 6 or 5 when parsed and to -1 when built, until setPacketId replaces it.
    */
   private int packetId;
   /**
    * Stays zero until setPacketId stamps it with the current time.
    */
   private long receivedTime;
   private byte[] payload;
   /**
    * When true, a property block sits between the message id and the payload, both when
    * serializing and when reading the payload back.
    */
   private boolean propertiesDirty;
   /**
    * Parallel to propertyValues: entry i of each list forms one property, and a name may repeat.
    */
   private StringList propertyNames;
   private StringList propertyValues;

   public PublishPacket(byte[] data) {
      super(data);
      this.payload = ByteConstants.EMPTY_BYTES;
      this.propertiesDirty = false;
      this.propertyNames = new StringList();
      this.propertyValues = new StringList();
      // The topic comes first in the buffer; the message id follows only for QoS above 0, the same
      // layout readPayload walks.
      this.topicName = super.readString();
      if (this.getQos() > 0) {
         super.setMessageId(super.readShort());
      }

      // QoS 2 packets get 6, all others 5.
      this.packetId = this.getQos() == 2 ? 6 : 5;
   }

   public PublishPacket(boolean duplicate, int qos, boolean retain, String topicName, int messageId, byte[] payload) {
      super(3);
      this.payload = ByteConstants.EMPTY_BYTES;
      this.propertiesDirty = false;
      this.propertyNames = new StringList();
      this.propertyValues = new StringList();
      // Dup is cleared for QoS 0 whatever duplicate says.
      super.setDup(qos != 0 && duplicate);
      super.setQos(qos);
      super.setRetain(retain);
      // Topic and message id go into the buffer now; the payload is only stored here and is
      // written by serialize.
      super.writeString(topicName);
      if (qos > 0) {
         super.writeShort(messageId);
      }

      this.payload = payload;
      super.setMessageId(messageId);
      this.topicName = topicName;
      // -1 marks a built packet that has no id assigned yet.
      this.packetId = -1;
   }

   public String getTopicName() {
      return this.topicName;
   }

   public int getPacketId() {
      return this.packetId;
   }

   public boolean isRetained() {
      return super.isRetain();
   }

   public boolean isDuplicate() {
      return super.isDup();
   }

   public long getReceivedTime() {
      return this.receivedTime;
   }

   public int getPayloadFormatIndicator() {
      // Each property getter returns the first entry with that name, or 0 or "" when it is absent.
      int index = this.propertyNames.indexOf("PayloadFormatIndicator");
      return index >= 0 ? this.propertyValues.getInt(index) : 0;
   }

   public String getContentType() {
      int index = this.propertyNames.indexOf("ContentType");
      return index >= 0 ? this.propertyValues.get(index) : "";
   }

   public String getResponseTopic() {
      int index = this.propertyNames.indexOf("ResponseTopic");
      return index >= 0 ? this.propertyValues.get(index) : "";
   }

   public String getCorrelationData() {
      int index = this.propertyNames.indexOf("CorrelationData");
      return index >= 0 ? this.propertyValues.get(index) : "";
   }

   public int getMessageExpiryInterval() {
      int index = this.propertyNames.indexOf("MessageExpInterval");
      return index >= 0 ? this.propertyValues.getInt(index) : 0;
   }

   public String getSubscriptionIdentifiers() {
      String result = "";

      // Collects every SubscriptionIdentifier in list order; for example, 4 and 9 give "4,9," and
      // the trailing comma is then trimmed to "4,9". With none, the result is "".
      for(int index = this.propertyNames.indexOf("SubscriptionIdentifier"); index >= 0; index = this.propertyNames.indexOfFrom("SubscriptionIdentifier", index + 1)) {
         result = result + this.propertyValues.getInt(index) + ",";
      }

      if (result.endsWith(",")) {
         result = ByteSlicer.substring(result, 0, result.length() - 1);
      }

      return result;
   }

   public int getTopicAlias() {
      int index = this.propertyNames.indexOf("TopicAlias");
      return index >= 0 ? this.propertyValues.getInt(index) : 0;
   }

   public void extractUserProperties(StringList names, StringList values) {
      // The output lists are cleared first, so they end up holding only this packet's user
      // properties.
      names.clear();
      values.clear();

      for(int i = 0; i < this.propertyNames.size(); ++i) {
         if (ByteSlicer.isEqual(this.propertyNames.get(i), "UserProperty")) {
            // Each stored value has the form name:value; for example, "color:red" gives name color
            // and value red, and a missing part becomes "".
            String[] parts = ByteSlicer.split(this.propertyValues.get(i), ":", true, false);
            names.add(parts.length > 0 ? parts[0] : "");
            values.add(parts.length > 1 ? parts[1] : "");
         }
      }

   }

   // Skips the topic, message id and properties, then reads the remaining payload bytes.
   public byte[] readPayload() {
      // Rewinds so reading starts at the topic length, whatever was read before.
      super.rewind();
      int remaining = this.getRemainingLength();
      int topicLength = super.readShort();
      super.readBytes(topicLength);
      // Example: a remaining length of 20 with a 3-byte topic leaves 20 - 5 = 15 bytes. A QoS 1
      // message id cuts that to 13, and a property block, if any, is taken off after that.
      int payloadLength = remaining - (topicLength + 2);
      if (this.getQos() > 0) {
         super.readShort();
         payloadLength -= 2;
      }

      if (this.propertiesDirty) {
         int start = super.getPosition();
         super.readBytes(super.readVariableInt());
         // The property length counts the variable-length prefix as well as the properties it
         // covers.
         int propertiesLength = super.getPosition() - start;
         payloadLength -= propertiesLength;
      }

      return super.readBytes(payloadLength);
   }

   public void setPacketId(int packetId) {
      this.packetId = packetId;
      // Also records the time of assignment, which getReceivedTime reports.
      this.receivedTime = System.currentTimeMillis();
   }

   public void setPropertiesDirty(boolean propertiesDirty) {
      this.propertiesDirty = propertiesDirty;
   }

   /**
    * Replaces the whole property list, not only user properties. A null list leaves it empty, and
    * values must have at least as many entries as names.
    */
   public void setUserProperties(StringList names, StringList values) {
      this.propertyNames.clear();
      this.propertyValues.clear();
      if (names == null || values == null) {
         return;
      }

      for(int i = 0; i < names.size(); ++i) {
         this.propertyNames.add(names.get(i));
         this.propertyValues.add(values.get(i));
      }

   }

   public void addUserProperties(StringList names, StringList values) {
      // Walks backwards so removeAt does not shift entries not yet checked; other kinds of
      // property are kept.
      for(int i = this.propertyNames.size() - 1; i >= 0; --i) {
         if (ByteSlicer.isEqual(this.propertyNames.get(i), "UserProperty")) {
            this.propertyNames.removeAt(i);
            this.propertyValues.removeAt(i);
         }
      }

      for(int i = 0; i < names.size(); ++i) {
         this.propertyNames.add("UserProperty");
         // Each pair is stored as name:value, which extractUserProperties splits again.
         this.propertyValues.add(names.get(i) + ":" + values.get(i));
      }

   }

   @Override
   public byte[] serialize() {
      // Properties and then the payload are appended only while the remaining length is negative;
      // otherwise the base encoding is returned without appending anything.
      if (this.getRemainingLength() < 0) {
         if (this.propertiesDirty) {
            ByteBuilder writer = new ByteBuilder();
            // Properties go before the payload, the same order in which readPayload skips them.
            PropertyEncoder.writeProperties(writer, this.propertyNames, this.propertyValues);
            super.writeBytes(writer.toByteArray());
         }

         super.writeBytes(this.payload);
      }

      return super.serialize();
   }
}
