/*
 * Holds the protobuf-lite message types for one exchange. SynchronizeMessage carries two elapsed
 * counters, a list of SessionInfo entries and a list of FileInfo entries; each SessionInfo carries
 * an id string, an elapsed counter, a hash string, an Action and its own FileInfo list; each
 * FileInfo carries an Action, a name and raw bytes. Callers read through the OrBuilder interfaces
 * and change data only through each type's Builder, which calls copyOnWrite and then a private
 * setter on the instance it holds. writeTo and getSerializedSize encode and skip default scalars,
 * while parseFrom reaches the MERGE_FROM_STREAM branch of dynamicMethod, which dispatches on wire
 * tags.
 */
package com.velritia.eraser.tool.picker.sessions;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * 会话同步消息
 */
public final class SessionFormat {

    /**
     * The private constructor, with no instance members, leaves this class as a pure holder for
     * the nested types; nothing can create it.
     */
    private SessionFormat() {
    }

    /**
     * The body is empty, so passing any registry changes nothing; none of the message types here
     * declare extensions that would need registering.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    /**
     * Read-only view implemented by both SynchronizeMessage and its Builder, so code that only
     * reads can accept either; the Builder versions read from the instance it is filling.
     */
    public interface SynchronizeMessageOrBuilder extends MessageLiteOrBuilder {

        /**
         * 当前会话集已用时间
         */
        int getElapsedSessionsField();

        /**
         * 当前抠图集已用时间
         */
        int getElapsedCutoutsField();

        /**
         * 会话列表
         */
        List<SynchronizeMessage.SessionInfo> getSessionsFieldList();

        /**
         * Valid indexes run from 0 to getSessionsFieldCount() minus one; any other index fails
         * inside the underlying list rather than returning null.
         */
        SynchronizeMessage.SessionInfo getSessionsField(int index);

        int getSessionsFieldCount();

        /**
         * 抠图图片
         */
        List<SynchronizeMessage.FileInfo> getCutoutsFieldList();

        /**
         * Same index rule as the sessions accessor: 0 up to getCutoutsFieldCount() minus one.
         */
        SynchronizeMessage.FileInfo getCutoutsField(int index);

        int getCutoutsFieldCount();

    }

    /**
     * 同步消息格式
     */
    public static final class SynchronizeMessage extends GeneratedMessageLite<SynchronizeMessage, SynchronizeMessage.Builder> implements SynchronizeMessageOrBuilder {
        /**
         * Instances are created only through NEW_MUTABLE_INSTANCE in dynamicMethod and by the
         * static block; both counters start at 0 and both lists start as the shared empty list
         * that rejects changes.
         */
        private SynchronizeMessage() {
        }

        private int bitField0_;

        /**
         * <pre>
         *当前会话集已用时间
         * </pre>
         *
         */
        public static final int ELAPSED_SESSIONS_FIELD_FIELD_NUMBER = 1;
        /**
         * Held as a signed Java int but written as uint32, so a value like -1 goes out as a
         * five-byte varint and comes back as the same -1 bit pattern when read with readUInt32.
         */
        private int elapsedSessionsField_;

        @Override
        public int getElapsedSessionsField() {
            return elapsedSessionsField_;
        }

        /**
         * Reached only through Builder.setElapsedSessionsField, which runs copyOnWrite first, so
         * the change lands on the Builder's own copy.
         */
        private void setElapsedSessionsField(int value) {
            elapsedSessionsField_ = value;
        }

        /**
         * Resetting to 0 also drops field 1 from the encoding, because writeTo and
         * getSerializedSize skip a zero counter.
         */
        private void clearElapsedSessionsField() {
            elapsedSessionsField_ = 0;
        }

        /**
         * <pre>
         * 当前抠图集已用时间
         * </pre>
         *
         */
        public static final int ELAPSED_CUTOUTS_FIELD_FIELD_NUMBER = 2;
        /**
         * Same encoding as the sessions counter but under field number 2; zero is the unset value
         * and writeTo never emits it.
         */
        private int elapsedCutoutsField_;

        @Override
        public int getElapsedCutoutsField() {
            return elapsedCutoutsField_;
        }

        /**
         * Reached only through the Builder after its copy step.
         */
        private void setElapsedCutoutsField(int value) {
            elapsedCutoutsField_ = value;
        }

        private void clearElapsedCutoutsField() {
            elapsedCutoutsField_ = 0;
        }

        /**
         * <pre>
         * 会话列表
         * </pre>
         *
         */
        public static final int SESSIONS_FIELD_FIELD_NUMBER = 3;
        /**
         * Starts as the shared empty list that rejects changes; every mutator calls
         * ensureSessionsFieldIsMutable first, so the first change swaps in a modifiable copy.
         */
        private com.google.protobuf.Internal.ProtobufList<SessionInfo> sessionsField_ = emptyProtobufList();

        /**
         * Returns the held list itself, not a view; once MAKE_IMMUTABLE has run on this message
         * the list refuses changes, and the Builder wraps it in an unmodifiable view instead.
         */
        @Override
        public List<SessionInfo> getSessionsFieldList() {
            return sessionsField_;
        }

        /**
         * Same list object as getSessionsFieldList, only typed as the read interface so callers
         * can treat entries as SessionInfoOrBuilder.
         */
        public List<? extends SessionInfoOrBuilder> getSessionsFieldOrBuilderList() {
            return sessionsField_;
        }

        @Override
        public int getSessionsFieldCount() {
            return sessionsField_.size();
        }

        @Override
        public SessionInfo getSessionsField(int index) {
            return sessionsField_.get(index);
        }

        public SessionInfoOrBuilder getSessionsFieldOrBuilder(
                int index) {
            return sessionsField_.get(index);
        }

        /**
         * Copy-on-write for the list: a frozen list, such as the shared empty one or one frozen by
         * MAKE_IMMUTABLE, is replaced by a modifiable copy before any change, and a list that is
         * already modifiable is reused as is.
         */
        private void ensureSessionsFieldIsMutable() {
            if (!sessionsField_.isModifiable()) {
                sessionsField_ =
                        GeneratedMessageLite.mutableCopy(sessionsField_);
            }
        }

        /**
         * The null check runs before the list is touched, so a null value leaves the list and its
         * mutability unchanged; the index must lie within 0..size-1.
         */
        private void setSessionsField(
                int index, SessionInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSessionsFieldIsMutable();
            sessionsField_.set(index, value);
        }

        /**
         * The builder is built at call time, so later edits to that builder do not reach the
         * stored element; a null builder fails with NullPointerException at build().
         */
        private void setSessionsField(
                int index, SessionInfo.Builder builderForValue) {
            ensureSessionsFieldIsMutable();
            sessionsField_.set(index, builderForValue.build());
        }

        /**
         * Appends at the end, keeping insertion order, which is also the order in which writeTo
         * emits the field 3 entries.
         */
        private void addSessionsField(SessionInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSessionsFieldIsMutable();
            sessionsField_.add(value);
        }

        /**
         * Inserts before the element now at index; index may equal the size, which appends, and
         * later elements shift up by one.
         */
        private void addSessionsField(
                int index, SessionInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSessionsFieldIsMutable();
            sessionsField_.add(index, value);
        }

        /**
         * Builds the given builder now and appends that snapshot.
         */
        private void addSessionsField(
                SessionInfo.Builder builderForValue) {
            ensureSessionsFieldIsMutable();
            sessionsField_.add(builderForValue.build());
        }

        /**
         * Builds now and inserts the result at index, shifting later sessions up.
         */
        private void addSessionsField(
                int index, SessionInfo.Builder builderForValue) {
            ensureSessionsFieldIsMutable();
            sessionsField_.add(index, builderForValue.build());
        }

        /**
         * Appends each element in the iterable's order after the current contents; the list is
         * made modifiable first because the helper writes into it directly.
         */
        private void addAllSessionsField(
                Iterable<? extends SessionInfo> values) {
            ensureSessionsFieldIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, sessionsField_);
        }

        /**
         * Swaps in the shared empty list rather than clearing in place, so no copy is made; the
         * next add goes through ensureSessionsFieldIsMutable again.
         */
        private void clearSessionsField() {
            sessionsField_ = emptyProtobufList();
        }

        /**
         * Elements after index shift down by one; an index outside 0..size-1 fails inside the
         * list.
         */
        private void removeSessionsField(int index) {
            ensureSessionsFieldIsMutable();
            sessionsField_.remove(index);
        }

        /**
         * <pre>
         * 抠图图片
         * </pre>
         *
         */
        public static final int CUTOUTS_FIELD_FIELD_NUMBER = 4;
        /**
         * Mirrors sessionsField_ for field 4: starts frozen and empty, and each mutator below
         * passes through ensureCutoutsFieldIsMutable before changing it.
         */
        private com.google.protobuf.Internal.ProtobufList<FileInfo> cutoutsField_ = emptyProtobufList();

        @Override
        public List<FileInfo> getCutoutsFieldList() {
            // Returns the held list directly, just like getSessionsFieldList.
            return cutoutsField_;
        }

        public List<? extends FileInfoOrBuilder> getCutoutsFieldOrBuilderList() {
            return cutoutsField_;
        }

        @Override
        public int getCutoutsFieldCount() {
            return cutoutsField_.size();
        }

        @Override
        public FileInfo getCutoutsField(int index) {
            return cutoutsField_.get(index);
        }

        public FileInfoOrBuilder getCutoutsFieldOrBuilder(
                int index) {
            return cutoutsField_.get(index);
        }

        /**
         * Same copy-on-write step as for sessions: a frozen list is replaced by a modifiable copy
         * before the first change.
         */
        private void ensureCutoutsFieldIsMutable() {
            if (!cutoutsField_.isModifiable()) {
                cutoutsField_ =
                        GeneratedMessageLite.mutableCopy(cutoutsField_);
            }
        }

        /**
         * Null is rejected before the list is made mutable, so a failed call leaves the field as
         * it was.
         */
        private void setCutoutsField(
                int index, FileInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureCutoutsFieldIsMutable();
            cutoutsField_.set(index, value);
        }

        /**
         * Builds the supplied builder now and stores that snapshot at index.
         */
        private void setCutoutsField(
                int index, FileInfo.Builder builderForValue) {
            ensureCutoutsFieldIsMutable();
            cutoutsField_.set(index, builderForValue.build());
        }

        /**
         * Appends one cutout after a null check, keeping insertion order.
         */
        private void addCutoutsField(FileInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureCutoutsFieldIsMutable();
            cutoutsField_.add(value);
        }

        /**
         * Inserts at index, which may equal the size; later cutouts shift up.
         */
        private void addCutoutsField(
                int index, FileInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureCutoutsFieldIsMutable();
            cutoutsField_.add(index, value);
        }

        private void addCutoutsField(
                FileInfo.Builder builderForValue) {
            ensureCutoutsFieldIsMutable();
            cutoutsField_.add(builderForValue.build());
        }

        private void addCutoutsField(
                int index, FileInfo.Builder builderForValue) {
            ensureCutoutsFieldIsMutable();
            cutoutsField_.add(index, builderForValue.build());
        }

        /**
         * Appends in iteration order after the existing cutouts.
         */
        private void addAllCutoutsField(
                Iterable<? extends FileInfo> values) {
            ensureCutoutsFieldIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, cutoutsField_);
        }

        /**
         * Resets to the shared empty list, so getCutoutsFieldCount returns 0 and field 4
         * disappears from the encoding.
         */
        private void clearCutoutsField() {
            cutoutsField_ = emptyProtobufList();
        }

        /**
         * Later cutouts move down one place; the index must be within 0..size-1.
         */
        private void removeCutoutsField(int index) {
            ensureCutoutsFieldIsMutable();
            cutoutsField_.remove(index);
        }

        /**
         * Emits fields in number order 1 to 4; the counters are omitted when zero, and each list
         * element becomes its own length-prefixed entry, so an empty list writes nothing. The
         * conditions here must match getSerializedSize exactly, since nested sizes become the
         * length prefixes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Tag byte 8 is field 1 with varint wire type, so a counter of 5 writes the two bytes
            // 8 and 5.
            if (elapsedSessionsField_ != 0) {
                output.writeUInt32(1, elapsedSessionsField_);
            }
            if (elapsedCutoutsField_ != 0) {
                output.writeUInt32(2, elapsedCutoutsField_);
            }
            // Each session is written as tag 26 (field 3, length-delimited), its size as a varint,
            // then its own writeTo output; three sessions produce three separate field 3 entries.
            for (int i = 0; i < sessionsField_.size(); i++) {
                output.writeMessage(3, sessionsField_.get(i));
            }
            // Cutouts follow all sessions under tag 34, field 4 length-delimited, one entry per
            // element.
            for (int i = 0; i < cutoutsField_.size(); i++) {
                output.writeMessage(4, cutoutsField_.get(i));
            }
        }

        /**
         * Sums the same fields writeTo emits and caches the total in memoizedSerializedSize; a
         * message with every field at its default has size 0.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // -1 marks a size not yet computed; any other value is returned as is, so the cache is
            // correct only while the fields stay as they were when it was filled.
            if (size != -1) return size;

            size = 0;
            if (elapsedSessionsField_ != 0) {
                // For example a counter of 300 costs 3 bytes: one tag byte plus a two-byte varint,
                // since 300 needs more than 7 bits.
                size += CodedOutputStream
                        .computeUInt32Size(1, elapsedSessionsField_);
            }
            if (elapsedCutoutsField_ != 0) {
                size += CodedOutputStream
                        .computeUInt32Size(2, elapsedCutoutsField_);
            }
            // Each session costs a tag byte, the varint length of its size, and the size itself; a
            // session holding only sid "abc" is 1 + 1 + 3 = 5 bytes, so it adds 1 + 1 + 5 = 7
            // here.
            for (int i = 0; i < sessionsField_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(3, sessionsField_.get(i));
            }
            for (int i = 0; i < cutoutsField_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(4, cutoutsField_.get(i));
            }
            // Stored only after the full sum, so a partly computed value is never cached.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parses a whole ByteString through the default instance; malformed bytes raise
         * InvalidProtocolBufferException.
         */
        public static SynchronizeMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * The registry is handed down to the nested readMessage calls in MERGE_FROM_STREAM; with
         * no extensions declared it does not change what is read.
         */
        public static SynchronizeMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Same as the ByteString overload but over a byte array that holds exactly one message.
         */
        public static SynchronizeMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SynchronizeMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one message; use parseDelimitedFrom when several messages
         * share a stream.
         */
        public static SynchronizeMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static SynchronizeMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Expects a varint length prefix before the message bytes, so several messages can be read
         * one after another from the same stream.
         */
        public static SynchronizeMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static SynchronizeMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from an existing CodedInputStream, letting the caller control its position and
         * limits.
         */
        public static SynchronizeMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static SynchronizeMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * A fresh Builder starts from DEFAULT_INSTANCE, so every field reads as its default until
         * set.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Merges prototype into a fresh builder: non-zero counters are taken from it and its lists
         * are appended to the empty ones, so the builder ends up holding the prototype's values.
         */
        public static Builder newBuilder(SynchronizeMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Mutable builder for SynchronizeMessage: every setter calls copyOnWrite and then the
         * matching private method on instance, so a message already returned by build() is left
         * untouched, while getters read instance directly.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        SynchronizeMessage, Builder> implements
                SynchronizeMessageOrBuilder {
            /**
             * Starts the builder from the frozen DEFAULT_INSTANCE; the first change copies it
             * through copyOnWrite.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <pre>
             *当前会话集已用时间
             * </pre>
             *
             */
            @Override
            public int getElapsedSessionsField() {
                // Reads straight from the held instance without copying.
                return instance.getElapsedSessionsField();
            }

            /**
             * <pre>
             *当前会话集已用时间
             * </pre>
             *
             */
            public Builder setElapsedSessionsField(int value) {
                // copyOnWrite must come before the private setter, or the change would land on a
                // message that may already have been built or on the shared default.
                copyOnWrite();
                instance.setElapsedSessionsField(value);
                return this;
            }

            /**
             * <pre>
             *当前会话集已用时间
             * </pre>
             *
             */
            public Builder clearElapsedSessionsField() {
                // Resets the counter to 0 after the same copy step, which also drops field 1 from
                // the encoding.
                copyOnWrite();
                instance.clearElapsedSessionsField();
                return this;
            }

            /**
             * <pre>
             * 当前抠图集已用时间
             * </pre>
             *
             */
            @Override
            public int getElapsedCutoutsField() {
                return instance.getElapsedCutoutsField();
            }

            /**
             * <pre>
             * 当前抠图集已用时间
             * </pre>
             *
             */
            public Builder setElapsedCutoutsField(int value) {
                // Same copy step before writing the field 2 counter.
                copyOnWrite();
                instance.setElapsedCutoutsField(value);
                return this;
            }

            /**
             * <pre>
             * 当前抠图集已用时间
             * </pre>
             *
             */
            public Builder clearElapsedCutoutsField() {
                copyOnWrite();
                instance.clearElapsedCutoutsField();
                return this;
            }

            /**
             * <pre>
             * 会话列表
             * </pre>
             *
             */
            @Override
            public List<SessionInfo> getSessionsFieldList() {
                // Wraps the instance's list in an unmodifiable view, so callers can change
                // sessions only through the Builder's own methods.
                return Collections.unmodifiableList(
                        instance.getSessionsFieldList());
            }

            @Override
            public int getSessionsFieldCount() {
                return instance.getSessionsFieldCount();
            }

            @Override
            public SessionInfo getSessionsField(int index) {
                return instance.getSessionsField(index);
            }

            /**
             * Copies first, then replaces the element at index; a null value is rejected by the
             * private setter after the copy.
             */
            public Builder setSessionsField(
                    int index, SessionInfo value) {
                copyOnWrite();
                instance.setSessionsField(index, value);
                return this;
            }

            public Builder setSessionsField(
                    int index, SessionInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setSessionsField(index, builderForValue);
                return this;
            }

            /**
             * Appends one session after copyOnWrite; null throws NullPointerException from the
             * private add.
             */
            public Builder addSessionsField(SessionInfo value) {
                copyOnWrite();
                instance.addSessionsField(value);
                return this;
            }

            public Builder addSessionsField(
                    int index, SessionInfo value) {
                copyOnWrite();
                instance.addSessionsField(index, value);
                return this;
            }

            /**
             * Builds the given builder and appends the result after the copy step.
             */
            public Builder addSessionsField(
                    SessionInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addSessionsField(builderForValue);
                return this;
            }

            public Builder addSessionsField(
                    int index, SessionInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addSessionsField(index, builderForValue);
                return this;
            }

            /**
             * Appends all elements in order; the helper writes into the freshly made modifiable
             * list.
             */
            public Builder addAllSessionsField(
                    Iterable<? extends SessionInfo> values) {
                copyOnWrite();
                instance.addAllSessionsField(values);
                return this;
            }

            /**
             * Resets the list to the shared empty one after the copy step.
             */
            public Builder clearSessionsField() {
                copyOnWrite();
                instance.clearSessionsField();
                return this;
            }

            /**
             * Removes the entry at index; remaining entries keep their relative order.
             */
            public Builder removeSessionsField(int index) {
                copyOnWrite();
                instance.removeSessionsField(index);
                return this;
            }

            /**
             * <pre>
             * 抠图图片
             * </pre>
             *
             */
            @Override
            public List<FileInfo> getCutoutsFieldList() {
                // Read-only view of the cutouts, built the same way as getSessionsFieldList.
                return Collections.unmodifiableList(
                        instance.getCutoutsFieldList());
            }

            @Override
            public int getCutoutsFieldCount() {
                return instance.getCutoutsFieldCount();
            }

            @Override
            public FileInfo getCutoutsField(int index) {
                return instance.getCutoutsField(index);
            }

            /**
             * Copies, then replaces the cutout at index; null is rejected after the copy.
             */
            public Builder setCutoutsField(
                    int index, FileInfo value) {
                copyOnWrite();
                instance.setCutoutsField(index, value);
                return this;
            }

            public Builder setCutoutsField(
                    int index, FileInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setCutoutsField(index, builderForValue);
                return this;
            }

            /**
             * Appends a cutout after the copy step.
             */
            public Builder addCutoutsField(FileInfo value) {
                copyOnWrite();
                instance.addCutoutsField(value);
                return this;
            }

            public Builder addCutoutsField(
                    int index, FileInfo value) {
                copyOnWrite();
                instance.addCutoutsField(index, value);
                return this;
            }

            public Builder addCutoutsField(
                    FileInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addCutoutsField(builderForValue);
                return this;
            }

            public Builder addCutoutsField(
                    int index, FileInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addCutoutsField(index, builderForValue);
                return this;
            }

            /**
             * Appends every cutout from the iterable in its order.
             */
            public Builder addAllCutoutsField(
                    Iterable<? extends FileInfo> values) {
                copyOnWrite();
                instance.addAllCutoutsField(values);
                return this;
            }

            /**
             * Drops every cutout, so field 4 is no longer written.
             */
            public Builder clearCutoutsField() {
                copyOnWrite();
                instance.clearCutoutsField();
                return this;
            }

            /**
             * Removes the cutout at index; later ones move down.
             */
            public Builder removeCutoutsField(int index) {
                copyOnWrite();
                instance.removeCutoutsField(index);
                return this;
            }
        }

        /**
         * Single dispatch point the library uses for creating, freezing, merging, parsing and
         * parser lookup; each MethodToInvoke case returns the object that operation needs, and an
         * unlisted case throws UnsupportedOperationException.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // New empty instances come only from this case and the static block.
                case NEW_MUTABLE_INSTANCE: {
                    return new SynchronizeMessage();
                }
                // Returns a non-null object instead of checking any field; no field here is tested
                // for presence.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Freezes both lists so later changes must go through a copy; the int counters
                // need no freezing.
                case MAKE_IMMUTABLE: {
                    sessionsField_.makeImmutable();
                    cutoutsField_.makeImmutable();
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Merges or compares field by field with other; each scalar passes whether it is
                // non-zero on both sides, and lists are handed to the visitor whole.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    SynchronizeMessage other = (SynchronizeMessage) arg1;
                    // In a merge, a non-zero counter in other replaces this one and a zero in
                    // other keeps this value: this 4 with other 0 stays 4, this 4 with other 9
                    // becomes 9.
                    elapsedSessionsField_ = visitor.visitInt(elapsedSessionsField_ != 0, elapsedSessionsField_,
                            other.elapsedSessionsField_ != 0, other.elapsedSessionsField_);
                    elapsedCutoutsField_ = visitor.visitInt(elapsedCutoutsField_ != 0, elapsedCutoutsField_,
                            other.elapsedCutoutsField_ != 0, other.elapsedCutoutsField_);
                    // In a merge the visitor appends other's entries after this message's, so two
                    // sessions merged with three give five, in that order.
                    sessionsField_ = visitor.visitList(sessionsField_, other.sessionsField_);
                    cutoutsField_ = visitor.visitList(cutoutsField_, other.cutoutsField_);
                    // Presence bits are combined only during a merge, not during a comparison.
                    if (visitor == MergeFromVisitor
                            .INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads tags until end of input or an end-group tag, filling this message in
                // place; scalars keep the last value seen and repeated fields append.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // readTag returns 0 at the end of the input, which ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Unknown tags, including a known field number sent with another
                                // wire type such as tag 10 for field 1, are skipped and their data
                                // dropped; skipField returns false on an end-group tag, which
                                // stops reading.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // Tag 8 is field 1 as a varint; a later occurrence overwrites an
                                // earlier one.
                                case 8: {

                                    elapsedSessionsField_ = input.readUInt32();
                                    break;
                                }
                                // Tag 16 is field 2 as a varint; again the last occurrence wins.
                                case 16: {

                                    elapsedCutoutsField_ = input.readUInt32();
                                    break;
                                }
                                // Tag 26 is field 3 length-delimited; the list is made modifiable
                                // before the first append, and each occurrence adds one
                                // SessionInfo parsed from its own byte range.
                                case 26: {
                                    if (!sessionsField_.isModifiable()) {
                                        sessionsField_ =
                                                GeneratedMessageLite.mutableCopy(sessionsField_);
                                    }
                                    sessionsField_.add(
                                            input.readMessage(SessionInfo.parser(), extensionRegistry));
                                    break;
                                }
                                // Tag 34 is field 4 length-delimited; each occurrence appends one
                                // FileInfo.
                                case 34: {
                                    if (!cutoutsField_.isModifiable()) {
                                        cutoutsField_ =
                                                GeneratedMessageLite.mutableCopy(cutoutsField_);
                                    }
                                    cutoutsField_.add(
                                            input.readMessage(FileInfo.parser(), extensionRegistry));
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the failure in RuntimeException with the partly filled message
                            // attached, so fields read before the error remain reachable.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O errors become an InvalidProtocolBufferException with the
                            // same message before wrapping, so callers see one exception type.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // Also reached by falling through from MERGE_FROM_STREAM once its loop ends; the
                // parsed data stays in this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Double-checked locking on the volatile PARSER creates the parser once even when
                // several threads ask at the same time.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (SynchronizeMessage.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<SynchronizeMessage>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            // Any MethodToInvoke value not handled above ends here.
            throw new UnsupportedOperationException();
        }

        /**
         * Shared frozen instance that seeds every Builder and parse and answers
         * getDefaultInstance.
         */
        private static final SynchronizeMessage DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new SynchronizeMessage();
            // Freezing the default's lists means any Builder or merge starting from it copies
            // before changing them.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static SynchronizeMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<SynchronizeMessage> PARSER;

        /**
         * Goes through getParserForType, which reaches the GET_PARSER case and its lazily created
         * PARSER.
         */
        public static Parser<SynchronizeMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Read-only view shared by SessionInfo and its Builder; each string getter has a
         * ByteString twin holding the UTF-8 bytes of the same text.
         */
        public interface SessionInfoOrBuilder extends MessageLiteOrBuilder {

            /**
             * <pre>
             * 会话唯一id
             * </pre>
             *
             */
            String getSidField();

            /**
             * <pre>
             * 会话唯一id
             * </pre>
             *
             */
            ByteString
            getSidFieldBytes();

            /**
             * <pre>
             * 当前会话集已用时间
             * </pre>
             *
             */
            int getElapsedField();

            /**
             * <pre>
             * 会话数据校验hash
             * </pre>
             *
             */
            String getHashField();

            /**
             * <pre>
             * 会话数据校验hash
             * </pre>
             *
             */
            ByteString
            getHashFieldBytes();

            /**
             * <pre>
             * 同步动作
             * </pre>
             *
             */
            int getActionFieldValue();

            /**
             * <pre>
             * 同步动作
             * </pre>
             *
             */
            Action getActionField();

            /**
             * <pre>
             * 数据文件
             * </pre>
             *
             */
            List<FileInfo> getFilesFieldList();

            FileInfo getFilesField(int index);

            int getFilesFieldCount();

        }

        /**
         * <pre>
         * 会话信息
         * </pre>
         */
        public static final class SessionInfo extends GeneratedMessageLite<SessionInfo, SessionInfo.Builder> implements SessionInfoOrBuilder {
            /**
             * The strings start as empty text and the files list as the shared frozen empty list,
             * which are the values writeTo treats as unset.
             */
            private SessionInfo() {
                sidField_ = "";
                hashField_ = "";
                filesField_ = emptyProtobufList();
            }

            private int bitField0_;

            public static final int SID_FIELD_FIELD_NUMBER = 1;
            /**
             * Never null: the constructor sets it, every setter rejects null, and parsing stores
             * only decoded text.
             */
            private String sidField_;

            @Override
            public String getSidField() {
                return sidField_;
            }

            @Override
            public ByteString
            getSidFieldBytes() {
                // Encodes the text to UTF-8 anew on each call, so the returned ByteString is a
                // fresh value.
                return ByteString.copyFromUtf8(sidField_);
            }

            /**
             * Null is rejected; any text is accepted, and empty text is then left out of the
             * encoding.
             */
            private void setSidField(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                sidField_ = value;
            }

            /**
             * Restores the default instance's value, which its constructor set to empty text, so
             * field 1 stops being written.
             */
            private void clearSidField() {

                sidField_ = getDefaultInstance().getSidField();
            }

            /**
             * The bytes must form valid UTF-8; checkByteStringIsUtf8 throws before the field
             * changes, so bad input leaves the old id in place.
             */
            private void setSidFieldBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                sidField_ = value.toStringUtf8();
            }

            public static final int ELAPSED_FIELD_FIELD_NUMBER = 2;
            /**
             * Written as uint32 under field 2 and omitted when zero, like the counters of
             * SynchronizeMessage.
             */
            private int elapsedField_;

            @Override
            public int getElapsedField() {
                return elapsedField_;
            }

            private void setElapsedField(int value) {

                elapsedField_ = value;
            }

            private void clearElapsedField() {

                elapsedField_ = 0;
            }

            public static final int HASH_FIELD_FIELD_NUMBER = 3;
            /**
             * Same rules as sidField_: never null, empty means not written, encoded as field 3.
             */
            private String hashField_;

            @Override
            public String getHashField() {
                return hashField_;
            }

            @Override
            public ByteString
            getHashFieldBytes() {
                return ByteString.copyFromUtf8(hashField_);
            }

            /**
             * Rejects null; an empty string removes field 3 from the encoding.
             */
            private void setHashField(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                hashField_ = value;
            }

            private void clearHashField() {

                hashField_ = getDefaultInstance().getHashField();
            }

            /**
             * Accepts only valid UTF-8 bytes and stores their decoded text.
             */
            private void setHashFieldBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                hashField_ = value.toStringUtf8();
            }

            public static final int ACTION_FIELD_FIELD_NUMBER = 4;
            /**
             * Raw enum number rather than an Action, so numbers outside the known set are kept and
             * written back unchanged.
             */
            private int actionField_;

            @Override
            public int getActionFieldValue() {
                return actionField_;
            }

            /**
             * Maps the stored number through forNumber; a number it does not know, such as 7,
             * gives UNRECOGNIZED, while getActionFieldValue still returns 7.
             */
            @Override
            public Action getActionField() {
                Action result = Action.forNumber(actionField_);
                return result == null ? Action.UNRECOGNIZED : result;
            }

            /**
             * Stores any int, including ones with no Action constant.
             */
            private void setActionFieldValue(int value) {
                actionField_ = value;
            }

            /**
             * Stores the constant's number; UNRECOGNIZED reports -1 from getNumber, so passing it
             * stores -1.
             */
            private void setActionField(Action value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                actionField_ = value.getNumber();
            }

            private void clearActionField() {

                // 0 is CHECK, the value writeTo leaves out.
                actionField_ = 0;
            }

            public static final int FILES_FIELD_FIELD_NUMBER = 5;
            /**
             * Assigned in the constructor rather than at declaration; starts as the shared frozen
             * empty list.
             */
            private com.google.protobuf.Internal.ProtobufList<FileInfo> filesField_;

            @Override
            public List<FileInfo> getFilesFieldList() {
                // Returns the held list directly; after MAKE_IMMUTABLE it refuses changes.
                return filesField_;
            }

            public List<? extends FileInfoOrBuilder> getFilesFieldOrBuilderList() {
                return filesField_;
            }

            @Override
            public int getFilesFieldCount() {
                return filesField_.size();
            }

            @Override
            public FileInfo getFilesField(int index) {
                return filesField_.get(index);
            }

            public FileInfoOrBuilder getFilesFieldOrBuilder(
                    int index) {
                return filesField_.get(index);
            }

            /**
             * Copy-on-write step shared by every mutator of the files list: a frozen list is
             * swapped for a modifiable copy first.
             */
            private void ensureFilesFieldIsMutable() {
                if (!filesField_.isModifiable()) {
                    filesField_ =
                            GeneratedMessageLite.mutableCopy(filesField_);
                }
            }

            /**
             * Rejects null before touching the list; the index must be within 0..size-1.
             */
            private void setFilesField(
                    int index, FileInfo value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFilesFieldIsMutable();
                filesField_.set(index, value);
            }

            private void setFilesField(
                    int index, FileInfo.Builder builderForValue) {
                ensureFilesFieldIsMutable();
                filesField_.set(index, builderForValue.build());
            }

            /**
             * Appends after the existing files, keeping insertion order for field 5.
             */
            private void addFilesField(FileInfo value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFilesFieldIsMutable();
                filesField_.add(value);
            }

            /**
             * Inserts at index, shifting later files up; index may equal the size.
             */
            private void addFilesField(
                    int index, FileInfo value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFilesFieldIsMutable();
                filesField_.add(index, value);
            }

            private void addFilesField(
                    FileInfo.Builder builderForValue) {
                ensureFilesFieldIsMutable();
                filesField_.add(builderForValue.build());
            }

            private void addFilesField(
                    int index, FileInfo.Builder builderForValue) {
                ensureFilesFieldIsMutable();
                filesField_.add(index, builderForValue.build());
            }

            /**
             * Appends in iteration order after the current files.
             */
            private void addAllFilesField(
                    Iterable<? extends FileInfo> values) {
                ensureFilesFieldIsMutable();
                com.google.protobuf.AbstractMessageLite.addAll(
                        values, filesField_);
            }

            /**
             * Resets to the shared empty list instead of clearing in place.
             */
            private void clearFilesField() {
                filesField_ = emptyProtobufList();
            }

            /**
             * Later files move down one place.
             */
            private void removeFilesField(int index) {
                ensureFilesFieldIsMutable();
                filesField_.remove(index);
            }

            /**
             * Writes fields 1 to 5 in order, leaving out empty strings, a zero elapsed value, the
             * CHECK action and an empty files list; must stay in step with getSerializedSize.
             */
            @Override
            public void writeTo(CodedOutputStream output)
                    throws IOException {
                // An id "ab" writes tag 10, a length of 2, then the two UTF-8 bytes.
                if (!sidField_.isEmpty()) {
                    output.writeString(1, getSidField());
                }
                if (elapsedField_ != 0) {
                    output.writeUInt32(2, elapsedField_);
                }
                if (!hashField_.isEmpty()) {
                    output.writeString(3, getHashField());
                }
                // CHECK is number 0, so this skips exactly the default action; READ writes tag 32
                // and then 1.
                if (actionField_ != Action.CHECK.getNumber()) {
                    output.writeEnum(4, actionField_);
                }
                // Each file is a separate tag 42 entry, field 5 length-delimited.
                for (int i = 0; i < filesField_.size(); i++) {
                    output.writeMessage(5, filesField_.get(i));
                }
            }

            /**
             * Same field conditions as writeTo, summed once and cached in memoizedSerializedSize.
             */
            @Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                // -1 means not yet computed; otherwise the cached total is returned.
                if (size != -1) return size;

                size = 0;
                if (!sidField_.isEmpty()) {
                    size += CodedOutputStream
                            .computeStringSize(1, getSidField());
                }
                if (elapsedField_ != 0) {
                    size += CodedOutputStream
                            .computeUInt32Size(2, elapsedField_);
                }
                if (!hashField_.isEmpty()) {
                    size += CodedOutputStream
                            .computeStringSize(3, getHashField());
                }
                // An action of WRITE adds 2 bytes, a tag and a one-byte varint; a raw number of -1
                // is sign-extended and adds 11 bytes, the tag plus a ten-byte varint.
                if (actionField_ != Action.CHECK.getNumber()) {
                    size += CodedOutputStream
                            .computeEnumSize(4, actionField_);
                }
                // Each file adds its tag, the varint of its size and that size.
                for (int i = 0; i < filesField_.size(); i++) {
                    size += CodedOutputStream
                            .computeMessageSize(5, filesField_.get(i));
                }
                memoizedSerializedSize = size;
                return size;
            }

            /**
             * Parses one SessionInfo from a ByteString; malformed data raises
             * InvalidProtocolBufferException.
             */
            public static SessionInfo parseFrom(
                    ByteString data)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static SessionInfo parseFrom(
                    ByteString data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static SessionInfo parseFrom(byte[] data)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static SessionInfo parseFrom(
                    byte[] data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static SessionInfo parseFrom(InputStream input)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static SessionInfo parseFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input, extensionRegistry);
            }

            /**
             * Reads a varint length prefix and then that many bytes as one SessionInfo.
             */
            public static SessionInfo parseDelimitedFrom(InputStream input)
                    throws IOException {
                return parseDelimitedFrom(DEFAULT_INSTANCE, input);
            }

            public static SessionInfo parseDelimitedFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static SessionInfo parseFrom(
                    CodedInputStream input)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static SessionInfo parseFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input, extensionRegistry);
            }

            /**
             * Starts from DEFAULT_INSTANCE with empty strings, zero, CHECK and no files.
             */
            public static Builder newBuilder() {
                return DEFAULT_INSTANCE.toBuilder();
            }

            /**
             * Merges prototype into a fresh builder; non-empty strings and non-zero numbers are
             * taken and its files are appended.
             */
            public static Builder newBuilder(SessionInfo prototype) {
                return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
            }

            /**
             * <pre>
             * 会话信息
             * </pre>
             */
            public static final class Builder extends
                    GeneratedMessageLite.Builder<
                            SessionInfo, Builder> implements
                    SessionInfoOrBuilder {
                /**
                 * Begins from the frozen default; copyOnWrite copies it before the first change.
                 */
                private Builder() {
                    super(DEFAULT_INSTANCE);
                }

                /**
                 * <pre>
                 * 会话唯一id
                 * </pre>
                 *
                 */
                @Override
                public String getSidField() {
                    // Reads the held instance directly, without a copy step.
                    return instance.getSidField();
                }

                /**
                 * <pre>
                 * 会话唯一id
                 * </pre>
                 *
                 */
                @Override
                public ByteString
                getSidFieldBytes() {
                    return instance.getSidFieldBytes();
                }

                /**
                 * <pre>
                 * 会话唯一id
                 * </pre>
                 *
                 */
                public Builder setSidField(
                        String value) {
                    // Copies, then sets the id; null is rejected by the private setter after the
                    // copy.
                    copyOnWrite();
                    instance.setSidField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 会话唯一id
                 * </pre>
                 *
                 */
                public Builder clearSidField() {
                    copyOnWrite();
                    instance.clearSidField();
                    return this;
                }

                /**
                 * <pre>
                 * 会话唯一id
                 * </pre>
                 *
                 */
                public Builder setSidFieldBytes(
                        ByteString value) {
                    // Copies, then checks the bytes as UTF-8 and stores the decoded id.
                    copyOnWrite();
                    instance.setSidFieldBytes(value);
                    return this;
                }

                /**
                 * <pre>
                 * 当前会话集已用时间
                 * </pre>
                 *
                 */
                @Override
                public int getElapsedField() {
                    return instance.getElapsedField();
                }

                /**
                 * <pre>
                 * 当前会话集已用时间
                 * </pre>
                 *
                 */
                public Builder setElapsedField(int value) {
                    // Copies, then sets field 2; zero means it will not be written.
                    copyOnWrite();
                    instance.setElapsedField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 当前会话集已用时间
                 * </pre>
                 *
                 */
                public Builder clearElapsedField() {
                    copyOnWrite();
                    instance.clearElapsedField();
                    return this;
                }

                /**
                 * <pre>
                 * 会话数据校验hash
                 * </pre>
                 *
                 */
                @Override
                public String getHashField() {
                    return instance.getHashField();
                }

                /**
                 * <pre>
                 * 会话数据校验hash
                 * </pre>
                 *
                 */
                @Override
                public ByteString
                getHashFieldBytes() {
                    return instance.getHashFieldBytes();
                }

                /**
                 * <pre>
                 * 会话数据校验hash
                 * </pre>
                 *
                 */
                public Builder setHashField(
                        String value) {
                    // Copies, then sets the hash text; null is rejected.
                    copyOnWrite();
                    instance.setHashField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 会话数据校验hash
                 * </pre>
                 *
                 */
                public Builder clearHashField() {
                    copyOnWrite();
                    instance.clearHashField();
                    return this;
                }

                /**
                 * <pre>
                 * 会话数据校验hash
                 * </pre>
                 *
                 */
                public Builder setHashFieldBytes(
                        ByteString value) {
                    copyOnWrite();
                    instance.setHashFieldBytes(value);
                    return this;
                }

                /**
                 * <pre>
                 * 同步动作
                 * </pre>
                 *
                 */
                @Override
                public int getActionFieldValue() {
                    return instance.getActionFieldValue();
                }

                /**
                 * <pre>
                 * 同步动作
                 * </pre>
                 *
                 */
                public Builder setActionFieldValue(int value) {
                    // Copies, then stores any raw number, which getActionField maps to
                    // UNRECOGNIZED when no constant matches.
                    copyOnWrite();
                    instance.setActionFieldValue(value);
                    return this;
                }

                /**
                 * <pre>
                 * 同步动作
                 * </pre>
                 *
                 */
                @Override
                public Action getActionField() {
                    return instance.getActionField();
                }

                /**
                 * <pre>
                 * 同步动作
                 * </pre>
                 *
                 */
                public Builder setActionField(Action value) {
                    // Copies, then stores the constant's number.
                    copyOnWrite();
                    instance.setActionField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 同步动作
                 * </pre>
                 *
                 */
                public Builder clearActionField() {
                    // Resets to 0, which is CHECK and is not written.
                    copyOnWrite();
                    instance.clearActionField();
                    return this;
                }

                /**
                 * <pre>
                 * 数据文件
                 * </pre>
                 *
                 */
                @Override
                public List<FileInfo> getFilesFieldList() {
                    // Unmodifiable view of the instance's files list, so changes go through the
                    // Builder's methods.
                    return Collections.unmodifiableList(
                            instance.getFilesFieldList());
                }

                @Override
                public int getFilesFieldCount() {
                    return instance.getFilesFieldCount();
                }

                @Override
                public FileInfo getFilesField(int index) {
                    return instance.getFilesField(index);
                }

                /**
                 * Copies, then replaces the file at index.
                 */
                public Builder setFilesField(
                        int index, FileInfo value) {
                    copyOnWrite();
                    instance.setFilesField(index, value);
                    return this;
                }

                public Builder setFilesField(
                        int index, FileInfo.Builder builderForValue) {
                    copyOnWrite();
                    instance.setFilesField(index, builderForValue);
                    return this;
                }

                /**
                 * Copies, then appends a file.
                 */
                public Builder addFilesField(FileInfo value) {
                    copyOnWrite();
                    instance.addFilesField(value);
                    return this;
                }

                public Builder addFilesField(
                        int index, FileInfo value) {
                    copyOnWrite();
                    instance.addFilesField(index, value);
                    return this;
                }

                public Builder addFilesField(
                        FileInfo.Builder builderForValue) {
                    copyOnWrite();
                    instance.addFilesField(builderForValue);
                    return this;
                }

                public Builder addFilesField(
                        int index, FileInfo.Builder builderForValue) {
                    copyOnWrite();
                    instance.addFilesField(index, builderForValue);
                    return this;
                }

                /**
                 * Copies, then appends every file from the iterable in order.
                 */
                public Builder addAllFilesField(
                        Iterable<? extends FileInfo> values) {
                    copyOnWrite();
                    instance.addAllFilesField(values);
                    return this;
                }

                /**
                 * Copies, then drops all files.
                 */
                public Builder clearFilesField() {
                    copyOnWrite();
                    instance.clearFilesField();
                    return this;
                }

                public Builder removeFilesField(int index) {
                    copyOnWrite();
                    instance.removeFilesField(index);
                    return this;
                }
            }

            /**
             * Same dispatch scheme as SynchronizeMessage.dynamicMethod, applied to SessionInfo's
             * five fields.
             */
            @Override
            @SuppressWarnings("unchecked")
            protected final Object dynamicMethod(
                    MethodToInvoke method,
                    Object arg0, Object arg1) {
                switch (method) {
                    case NEW_MUTABLE_INSTANCE: {
                        return new SessionInfo();
                    }
                    case IS_INITIALIZED: {
                        return DEFAULT_INSTANCE;
                    }
                    // Only the files list needs freezing; strings and ints are already immutable
                    // values.
                    case MAKE_IMMUTABLE: {
                        filesField_.makeImmutable();
                        return null;
                    }
                    case NEW_BUILDER: {
                        return new Builder();
                    }
                    case VISIT: {
                        Visitor visitor = (Visitor) arg0;
                        SessionInfo other = (SessionInfo) arg1;
                        // In a merge, a non-empty id in other replaces this one and an empty one
                        // keeps it.
                        sidField_ = visitor.visitString(
                                !sidField_.isEmpty(), sidField_,
                                !other.sidField_.isEmpty(), other.sidField_);
                        elapsedField_ = visitor.visitInt(elapsedField_ != 0,
                                elapsedField_, other.elapsedField_ != 0, other.elapsedField_);
                        hashField_ = visitor.visitString(
                                !hashField_.isEmpty(), hashField_,
                                !other.hashField_.isEmpty(), other.hashField_);
                        // Presence of the action is judged by a non-zero number, so a CHECK in
                        // other never overwrites this message's action during a merge.
                        actionField_ = visitor.visitInt(actionField_ != 0, actionField_,
                                other.actionField_ != 0, other.actionField_);
                        // In a merge, other's files are appended after this message's.
                        filesField_ = visitor.visitList(filesField_, other.filesField_);
                        if (visitor == MergeFromVisitor
                                .INSTANCE) {
                            bitField0_ |= other.bitField0_;
                        }
                        return this;
                    }
                    // Reads tags into this instance until end of input or an end-group tag;
                    // unknown tags are skipped.
                    case MERGE_FROM_STREAM: {
                        CodedInputStream input = (CodedInputStream) arg0;
                        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    default: {
                                        if (!input.skipField(tag)) {
                                            done = true;
                                        }
                                        break;
                                    }
                                    // Tag 10 is field 1 length-delimited; readStringRequireUtf8
                                    // fails the parse on invalid UTF-8.
                                    case 10: {
                                        String s = input.readStringRequireUtf8();

                                        sidField_ = s;
                                        break;
                                    }
                                    // Tag 16 is field 2 as a varint.
                                    case 16: {

                                        elapsedField_ = input.readUInt32();
                                        break;
                                    }
                                    // Tag 26 is field 3, the hash text, with the same UTF-8 check.
                                    case 26: {
                                        String s = input.readStringRequireUtf8();

                                        hashField_ = s;
                                        break;
                                    }
                                    // Tag 32 is field 4 as a varint; the raw number is kept even
                                    // when no Action matches it.
                                    case 32: {
                                        int rawValue = input.readEnum();

                                        actionField_ = rawValue;
                                        break;
                                    }
                                    // Tag 42 is field 5; each occurrence appends one FileInfo
                                    // after making the list modifiable.
                                    case 42: {
                                        if (!filesField_.isModifiable()) {
                                            filesField_ =
                                                    GeneratedMessageLite.mutableCopy(filesField_);
                                        }
                                        filesField_.add(
                                                input.readMessage(FileInfo.parser(), extensionRegistry));
                                        break;
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // Carries the partly read SessionInfo with the exception.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException e) {
                                throw new RuntimeException(
                                        new InvalidProtocolBufferException(
                                                e.getMessage()).setUnfinishedMessage(this));
                            } finally {
                            }
                        }
                    }
                    // Reached directly or by falling through once MERGE_FROM_STREAM's loop ends.
                    case GET_DEFAULT_INSTANCE: {
                        return DEFAULT_INSTANCE;
                    }
                    // Creates the parser once under the class lock.
                    case GET_PARSER: {
                        if (PARSER == null) {
                            synchronized (SessionInfo.class) {
                                if (PARSER == null) {
                                    PARSER = new DefaultInstanceBasedParser<SessionInfo>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return PARSER;
                    }
                }
                throw new UnsupportedOperationException();
            }

            /**
             * Frozen default shared by builders, parsing and getDefaultInstance.
             */
            private static final SessionInfo DEFAULT_INSTANCE;

            static {
                DEFAULT_INSTANCE = new SessionInfo();
                DEFAULT_INSTANCE.makeImmutable();
            }

            public static SessionInfo getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            private static volatile Parser<SessionInfo> PARSER;

            /**
             * Returns the single lazily created parser.
             */
            public static Parser<SessionInfo> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }
        }

        /**
         * Read-only view shared by FileInfo and its Builder; content has no string form.
         */
        public interface FileInfoOrBuilder extends MessageLiteOrBuilder {

            /**
             * <pre>
             * 执行动作
             * </pre>
             *
             */
            int getActionFieldValue();

            /**
             * <pre>
             * 执行动作
             * </pre>
             *
             */
            Action getActionField();

            /**
             * <pre>
             * 文件名
             * </pre>
             *
             */
            String getNameField();

            /**
             * <pre>
             * 文件名
             * </pre>
             *
             */
            ByteString
            getNameFieldBytes();

            /**
             * <pre>
             * 文件内容
             * </pre>
             *
             */
            ByteString getContentField();

        }

        /**
         * <pre>
         * 文件信息
         * </pre>
         */
        public static final class FileInfo extends GeneratedMessageLite<FileInfo, FileInfo.Builder> implements FileInfoOrBuilder {
            /**
             * Name starts as empty text and content as ByteString.EMPTY, the values writeTo leaves
             * out.
             */
            private FileInfo() {
                nameField_ = "";
                contentField_ = ByteString.EMPTY;
            }

            public static final int ACTION_FIELD_FIELD_NUMBER = 1;
            /**
             * Raw number kept as read, so unknown actions survive a round trip.
             */
            private int actionField_;

            @Override
            public int getActionFieldValue() {
                return actionField_;
            }

            @Override
            public Action getActionField() {
                // Known numbers 0 to 3 map to their constants; 3 gives DELETE and 5 gives
                // UNRECOGNIZED.
                Action result = Action.forNumber(actionField_);
                return result == null ? Action.UNRECOGNIZED : result;
            }

            private void setActionFieldValue(int value) {
                actionField_ = value;
            }

            /**
             * Stores the constant's number after rejecting null.
             */
            private void setActionField(Action value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                actionField_ = value.getNumber();
            }

            private void clearActionField() {

                // 0 is CHECK, which the encoding omits.
                actionField_ = 0;
            }

            public static final int NAME_FIELD_FIELD_NUMBER = 2;
            /**
             * Never null: set in the constructor and guarded by every setter.
             */
            private String nameField_;

            @Override
            public String getNameField() {
                return nameField_;
            }

            @Override
            public ByteString
            getNameFieldBytes() {
                // Encodes the name to UTF-8 on each call.
                return ByteString.copyFromUtf8(nameField_);
            }

            /**
             * Rejects null; empty text drops field 2 from the encoding.
             */
            private void setNameField(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                nameField_ = value;
            }

            private void clearNameField() {

                // Restores the default's empty name.
                nameField_ = getDefaultInstance().getNameField();
            }

            /**
             * Accepts only valid UTF-8 bytes, checked before the field changes.
             */
            private void setNameFieldBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                nameField_ = value.toStringUtf8();
            }

            public static final int CONTENT_FIELD_FIELD_NUMBER = 3;
            /**
             * Raw file bytes held as an immutable ByteString; never null.
             */
            private ByteString contentField_;

            @Override
            public ByteString getContentField() {
                return contentField_;
            }

            /**
             * Stores the ByteString as given; an empty one is left out of the encoding.
             */
            private void setContentField(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                contentField_ = value;
            }

            private void clearContentField() {

                // Restores ByteString.EMPTY from the default instance.
                contentField_ = getDefaultInstance().getContentField();
            }

            /**
             * Writes action, name and content as fields 1 to 3, each only when not at its default.
             */
            @Override
            public void writeTo(CodedOutputStream output)
                    throws IOException {
                if (actionField_ != Action.CHECK.getNumber()) {
                    output.writeEnum(1, actionField_);
                }
                if (!nameField_.isEmpty()) {
                    output.writeString(2, getNameField());
                }
                // Content goes out as tag 26, a varint length, then the bytes; 300 bytes of
                // content cost 1 + 2 + 300 = 303 bytes.
                if (!contentField_.isEmpty()) {
                    output.writeBytes(3, contentField_);
                }
            }

            /**
             * Sums and caches the same three fields writeTo emits.
             */
            @Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                // -1 marks an uncomputed size.
                if (size != -1) return size;

                size = 0;
                if (actionField_ != Action.CHECK.getNumber()) {
                    size += CodedOutputStream
                            .computeEnumSize(1, actionField_);
                }
                if (!nameField_.isEmpty()) {
                    size += CodedOutputStream
                            .computeStringSize(2, getNameField());
                }
                if (!contentField_.isEmpty()) {
                    size += CodedOutputStream
                            .computeBytesSize(3, contentField_);
                }
                memoizedSerializedSize = size;
                return size;
            }

            /**
             * Parses one FileInfo from a ByteString.
             */
            public static FileInfo parseFrom(
                    ByteString data)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static FileInfo parseFrom(
                    ByteString data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static FileInfo parseFrom(byte[] data)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static FileInfo parseFrom(
                    byte[] data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static FileInfo parseFrom(InputStream input)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static FileInfo parseFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input, extensionRegistry);
            }

            /**
             * Reads a length-prefixed FileInfo from the stream.
             */
            public static FileInfo parseDelimitedFrom(InputStream input)
                    throws IOException {
                return parseDelimitedFrom(DEFAULT_INSTANCE, input);
            }

            public static FileInfo parseDelimitedFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static FileInfo parseFrom(
                    CodedInputStream input)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static FileInfo parseFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input, extensionRegistry);
            }

            /**
             * Starts from the default with CHECK, empty name and empty content.
             */
            public static Builder newBuilder() {
                return DEFAULT_INSTANCE.toBuilder();
            }

            /**
             * Merges prototype into a fresh builder, taking its non-default fields.
             */
            public static Builder newBuilder(FileInfo prototype) {
                return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
            }

            /**
             * <pre>
             * 文件信息
             * </pre>
             */
            public static final class Builder extends
                    GeneratedMessageLite.Builder<
                            FileInfo, Builder> implements
                    FileInfoOrBuilder {
                /**
                 * Begins from the frozen default; the first change copies it.
                 */
                private Builder() {
                    super(DEFAULT_INSTANCE);
                }

                /**
                 * <pre>
                 * 执行动作
                 * </pre>
                 *
                 */
                @Override
                public int getActionFieldValue() {
                    return instance.getActionFieldValue();
                }

                /**
                 * <pre>
                 * 执行动作
                 * </pre>
                 *
                 */
                public Builder setActionFieldValue(int value) {
                    // Copies, then stores the raw action number.
                    copyOnWrite();
                    instance.setActionFieldValue(value);
                    return this;
                }

                /**
                 * <pre>
                 * 执行动作
                 * </pre>
                 *
                 */
                @Override
                public Action getActionField() {
                    return instance.getActionField();
                }

                /**
                 * <pre>
                 * 执行动作
                 * </pre>
                 *
                 */
                public Builder setActionField(Action value) {
                    // Copies, then stores the constant's number.
                    copyOnWrite();
                    instance.setActionField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 执行动作
                 * </pre>
                 *
                 */
                public Builder clearActionField() {
                    copyOnWrite();
                    instance.clearActionField();
                    return this;
                }

                /**
                 * <pre>
                 * 文件名
                 * </pre>
                 *
                 */
                @Override
                public String getNameField() {
                    return instance.getNameField();
                }

                /**
                 * <pre>
                 * 文件名
                 * </pre>
                 *
                 */
                @Override
                public ByteString
                getNameFieldBytes() {
                    return instance.getNameFieldBytes();
                }

                /**
                 * <pre>
                 * 文件名
                 * </pre>
                 *
                 */
                public Builder setNameField(
                        String value) {
                    // Copies, then sets the name; null is rejected.
                    copyOnWrite();
                    instance.setNameField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 文件名
                 * </pre>
                 *
                 */
                public Builder clearNameField() {
                    copyOnWrite();
                    instance.clearNameField();
                    return this;
                }

                /**
                 * <pre>
                 * 文件名
                 * </pre>
                 *
                 */
                public Builder setNameFieldBytes(
                        ByteString value) {
                    // Copies, then checks and decodes the name bytes.
                    copyOnWrite();
                    instance.setNameFieldBytes(value);
                    return this;
                }

                /**
                 * <pre>
                 * 文件内容
                 * </pre>
                 *
                 */
                @Override
                public ByteString getContentField() {
                    return instance.getContentField();
                }

                /**
                 * <pre>
                 * 文件内容
                 * </pre>
                 *
                 */
                public Builder setContentField(ByteString value) {
                    // Copies, then stores the content bytes; null is rejected after the copy.
                    copyOnWrite();
                    instance.setContentField(value);
                    return this;
                }

                /**
                 * <pre>
                 * 文件内容
                 * </pre>
                 *
                 */
                public Builder clearContentField() {
                    // Copies, then restores empty content.
                    copyOnWrite();
                    instance.clearContentField();
                    return this;
                }
            }

            /**
             * Dispatch for FileInfo; with no list fields, freezing has nothing to do.
             */
            @Override
            @SuppressWarnings("unchecked")
            protected final Object dynamicMethod(
                    MethodToInvoke method,
                    Object arg0, Object arg1) {
                switch (method) {
                    case NEW_MUTABLE_INSTANCE: {
                        return new FileInfo();
                    }
                    case IS_INITIALIZED: {
                        return DEFAULT_INSTANCE;
                    }
                    // All fields are immutable values, so there is nothing to freeze.
                    case MAKE_IMMUTABLE: {
                        return null;
                    }
                    case NEW_BUILDER: {
                        return new Builder();
                    }
                    case VISIT: {
                        Visitor visitor = (Visitor) arg0;
                        FileInfo other = (FileInfo) arg1;
                        // In a merge, a non-zero action in other replaces this one.
                        actionField_ = visitor.visitInt(actionField_ != 0, actionField_,
                                other.actionField_ != 0, other.actionField_);
                        nameField_ = visitor.visitString(
                                !nameField_.isEmpty(), nameField_,
                                !other.nameField_.isEmpty(), other.nameField_);
                        // Presence of content is judged by whether the reference differs from
                        // ByteString.EMPTY; in a merge, content from other replaces this one when
                        // present.
                        contentField_ = visitor.visitByteString(
                                contentField_ != ByteString.EMPTY,
                                contentField_,
                                other.contentField_ != ByteString.EMPTY,
                                other.contentField_);
                        if (visitor == MergeFromVisitor
                                .INSTANCE) {
                        }
                        return this;
                    }
                    // Reads tags into this FileInfo until end of input or an end-group tag.
                    case MERGE_FROM_STREAM: {
                        CodedInputStream input = (CodedInputStream) arg0;
                        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    default: {
                                        if (!input.skipField(tag)) {
                                            done = true;
                                        }
                                        break;
                                    }
                                    // Tag 8 is field 1 as a varint; the raw enum number is stored
                                    // as read.
                                    case 8: {
                                        int rawValue = input.readEnum();

                                        actionField_ = rawValue;
                                        break;
                                    }
                                    // Tag 18 is field 2 length-delimited and must be valid UTF-8.
                                    case 18: {
                                        String s = input.readStringRequireUtf8();

                                        nameField_ = s;
                                        break;
                                    }
                                    // Tag 26 is field 3; the bytes are stored as read, with no
                                    // UTF-8 check.
                                    case 26: {

                                        contentField_ = input.readBytes();
                                        break;
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // Attaches the partly read FileInfo to the exception.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException e) {
                                throw new RuntimeException(
                                        new InvalidProtocolBufferException(
                                                e.getMessage()).setUnfinishedMessage(this));
                            } finally {
                            }
                        }
                    }
                    // Also reached by fall-through from the stream merge.
                    case GET_DEFAULT_INSTANCE: {
                        return DEFAULT_INSTANCE;
                    }
                    // Lazily creates the parser once under the class lock.
                    case GET_PARSER: {
                        if (PARSER == null) {
                            synchronized (FileInfo.class) {
                                if (PARSER == null) {
                                    PARSER = new DefaultInstanceBasedParser<FileInfo>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return PARSER;
                    }
                }
                throw new UnsupportedOperationException();
            }

            /**
             * Frozen default seeding builders and parsing.
             */
            private static final FileInfo DEFAULT_INSTANCE;

            static {
                DEFAULT_INSTANCE = new FileInfo();
                DEFAULT_INSTANCE.makeImmutable();
            }

            public static FileInfo getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            private static volatile Parser<FileInfo> PARSER;

            /**
             * Returns the shared parser.
             */
            public static Parser<FileInfo> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }
        }

        /**
         * <pre>
         * 同步动作
         * </pre>
         */
        public enum Action implements Internal.EnumLite {
            /**
             * <pre>
             * 检查
             * </pre>
             *
             * <code>CHECK = 0;</code>
             */
            CHECK(0),
            /**
             * <pre>
             * 读取
             * </pre>
             *
             * <code>READ = 1;</code>
             */
            READ(1),
            /**
             * <pre>
             * 写入
             * </pre>
             *
             * <code>WRITE = 2;</code>
             */
            WRITE(2),
            /**
             * <pre>
             * 删除
             * </pre>
             *
             * <code>DELETE = 3;</code>
             */
            DELETE(3),
            /**
             * Stands for any number without a constant; getActionField returns it, and its own
             * getNumber returns -1.
             */
            UNRECOGNIZED(-1),
            ;

            /**
             * <pre>
             * 检查
             * </pre>
             *
             * <code>CHECK = 0;</code>
             */
            public static final int CHECK_VALUE = 0;
            /**
             * <pre>
             * 读取
             * </pre>
             *
             * <code>READ = 1;</code>
             */
            public static final int READ_VALUE = 1;
            /**
             * <pre>
             * 写入
             * </pre>
             *
             * <code>WRITE = 2;</code>
             */
            public static final int WRITE_VALUE = 2;
            /**
             * <pre>
             * 删除
             * </pre>
             *
             * <code>DELETE = 3;</code>
             */
            public static final int DELETE_VALUE = 3;


            /**
             * Returns the number given at construction for every constant, UNRECOGNIZED included.
             */
            @Override
            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Action valueOf(int value) {
                // Same lookup as forNumber.
                return forNumber(value);
            }

            /**
             * Maps 0 to 3 to their constants and anything else to null; callers such as
             * getActionField turn that null into UNRECOGNIZED, and -1 also gives null here.
             */
            public static Action forNumber(int value) {
                switch (value) {
                    case 0:
                        return CHECK;
                    case 1:
                        return READ;
                    case 2:
                        return WRITE;
                    case 3:
                        return DELETE;
                    default:
                        return null;
                }
            }

            /**
             * Lookup table for the library; it answers the same as forNumber.
             */
            public static Internal.EnumLiteMap<Action>
            internalGetValueMap() {
                return internalValueMap;
            }

            /**
             * Stateless map that passes each lookup to forNumber, so unknown numbers give null.
             */
            private static final Internal.EnumLiteMap<
                    Action> internalValueMap =
                    new Internal.EnumLiteMap<Action>() {
                        @Override
                        public Action findValueByNumber(int number) {
                            return Action.forNumber(number);
                        }
                    };

            /**
             * Wire number for the constant.
             */
            private final int value;

            private Action(int value) {
                this.value = value;
            }
        }

    }

}
