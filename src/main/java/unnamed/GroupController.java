/*
 * Declares operations on a group: flag checks, adding, removing, updating and filtering items,
 * member groups with a leader, tags, raw data and packet input, reset, and moving to a position.
 */
package unnamed;

import java.util.Vector;

public interface GroupController {
   boolean hasFlag(int flag);

   Vector filterItems(Vector items);

   void addItem(Item item);

   void removeItem(Item item);

   void updateState(ItemStack stack, boolean value);

   void addMember(Group group);

   void removeMember(Group group);

   Group getLeader();

   void updateItem(Item item);

   void reset();

   String getName();

   int getCount();

   void addTag(String tag);

   void removeTag(String tag);

   void processData(byte[] data);

   void onPacket(ByteQueue queue);

   void moveTo(Position position, MoveMode mode, int value);
}
