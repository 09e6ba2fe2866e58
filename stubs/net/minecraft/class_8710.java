// Stand-in for Minecraft's CustomPayload (class_8710), with its nested Id (class_9154).
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: equal when the identifiers are equal. */
    final class class_9154<T extends class_8710> {
        private final class_2960 id;

        public class_9154(class_2960 id) {
            this.id = java.util.Objects.requireNonNull(id);
        }

        /** Driver: the identifier (the real record accessor's name is not in the tables). */
        public class_2960 identifier() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_9154<?> other && id.equals(other.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
