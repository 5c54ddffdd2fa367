/*
 * Sorts the inherited items into SequenceNodes and uses them to derive a reference node, then
 * nulls out the nodes that do not agree with it. Each node's kind is its order mod 3, with order
 * shifted by 2 when isLeft is false. Its value is slot mod 30. For value 17, kind 0 adds base 52,
 * kind 1 adds quotient 5 and remainder 2, and kind 2 adds carry 18. findSequence builds the
 * reference from the first collected number of each kind and then passes it to removeInvalid.
 */
package com.gallavik.xdrop;

public final class SequenceSolver extends AppQuery {
   public final boolean isLeft;

   public SequenceSolver(SourceQuery query, boolean isLeft) {
      super(query);
      this.isLeft = isLeft;
   }

   /**
    * Drops nodes whose order is greater than the reference's order. For the others it recomputes
    * the same kind-specific number and clears the node when it differs from the matching field of
    * the reference. Null entries are skipped.
    */
   public final void removeInvalid(SequenceNode[] nodes, SequenceNode reference) {
      int i = 0;

      while(i < nodes.length) {
         SequenceNode node = nodes[i];
         if (node != null) {
            int value = node.slot % 30;
            int order = node.order;
            if (order > reference.order) {
               nodes[i] = null;
            } else {
               if (!this.isLeft) {
                  // The right side shifts the cycle by two, so order 1 is treated as kind 0 and
                  // order 2 as kind 1.
                  order += 2;
               }

               order %= 3;
               if (order != 0) {
                  if (order != 1) {
                     if (order == 2) {
                        if (++value != reference.carry) {
                           nodes[i] = null;
                        }
                     }
                  } else if (value / 3 != reference.quotient || value % 3 != reference.slot) {
                     nodes[i] = null;
                  }
               } else if (value * 3 + 1 != reference.base) {
                  nodes[i] = null;
               }
            }
         }

         ++i;
      }

   }

   public final SequenceNode findSequence() {
      IntCollector carries = new IntCollector();
      IntCollector bases = new IntCollector();
      IntCollector remainders = new IntCollector();
      IntCollector quotients = new IntCollector();
      SequenceNode[] nodes = (SequenceNode[]) this.items;

      for (SequenceNode node : nodes) {
         if (node != null) {
            node.validate();
            int value = node.slot % 30;
            int order = node.order;
            if (!this.isLeft) {
               order += 2;
            }

            int kind = order % 3;
            if (kind != 0) {
               if (kind != 1) {
                  if (kind == 2) {
                     carries.add(value + 1);
                  }
               } else {
                  quotients.add(value / 3);
                  remainders.add(value % 3);
               }
            } else {
               bases.add(value * 3 + 1);
            }
         }
      }

      // A result needs at least one number of each kind, a positive first carry, and first base
      // plus first remainder between 3 and 90. For example, base 52 with remainder 2 gives 54 and
      // passes. If any check fails, the result is null and the array is left unchanged.
      if (carries.toArray().length != 0 && bases.toArray().length != 0 && remainders.toArray().length != 0 && quotients.toArray().length != 0 && carries.toArray()[0] > 0 && bases.toArray()[0] + remainders.toArray()[0] >= 3 && bases.toArray()[0] + remainders.toArray()[0] <= 90) {
         SequenceNode result = new SequenceNode(carries.toArray()[0], bases.toArray()[0], remainders.toArray()[0], quotients.toArray()[0], 0);
         this.removeInvalid(nodes, result);
         return result;
      } else {
         return null;
      }
   }

   @Override
   public final String toString() {
      return "IsLeft: " + this.isLeft + "\n" + super.toString();
   }
}
