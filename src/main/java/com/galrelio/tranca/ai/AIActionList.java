/*
 * Keeps a fixed-capacity array of AIAction entries in which only the first numActions slots are in
 * use, packed from index 0 with no gaps. add appends at the end and filters by minScore, and the
 * remove methods shift later entries left to keep that packing. sort reorders only the used slots
 * by score. Capacity is set once in the constructor and the array never grows, so once the list is
 * full, add returns false and the action is not stored.
 */
package com.galrelio.tranca.ai;

/**
 * This class was made to manage many AIActions.
 *
 */
public class AIActionList
{
    // ---------------------------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------------------------

    /** list of actions */
    public AIAction[] actions;
    /** maximum number of actions */
    public int maxActions;
    /** number of actions actually used */
    public int numActions;
    /** minimum score allowed */
    public int minScore;

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    /** Constructor. */
    public AIActionList(int maxActions)
    {
        this.maxActions = maxActions;
        this.numActions = 0;
        // All maxActions slots start null; numActions alone marks how many of them are valid.
        this.actions = new AIAction[this.maxActions];
        this.minScore = 0;
    }

    /** Reset the action list. */
    public void reset()
    {
        // Clears every slot, not only the used ones, so no old references stay behind past
        // numActions.
        for (int i = 0; i < this.maxActions; i++)
        {
            this.actions[i] = null;
        }

        this.numActions = 0;
    }

    /** Add an action into the list. */
    public boolean add(AIAction action)
    {
        // Capacity is checked before the score, so a full list rejects even a high-scoring action.
        if (this.numActions >= this.maxActions)
        {
            return false;
        }

        // A score equal to minScore passes; with the default minScore of 0, an action scored -2 is
        // refused and add returns false.
        if (action.score >= this.minScore)
        {
            this.actions[ this.numActions ] = action;
            this.numActions++;
            return true;
        }

        return false;
    }

    /** Removes an action from the list. */
    public AIAction remove(AIAction action)
    {
        if (this.numActions <= 0)
        {
            return null;
        }

        int i           = -1;
        AIAction result = null;

        for (i = 0; i < this.numActions; i++)
        {
            // Matching is by reference, so an equal but distinct AIAction object is not found and
            // null is returned.
            if (this.actions[i] == action)
            {
                break;
            }
        }

        // action not found
        if (i >= this.numActions)
        {
            return null;
        }

        result = this.actions[i];

        // Shifts everything after position i one slot left, keeping the remaining order; removing
        // B from [A,B,C] gives [A,C].
        for (; i < this.numActions - 1; i++)
        {
            this.actions[i] = this.actions[ i + 1 ];
        }

        // Clears the old last slot, which the shift left holding a duplicate of the entry before
        // it.
        this.actions[this.numActions - 1] = null;
        this.numActions--;

        return result;
    }

    /** Gets an action from the list. */
    public AIAction get(int index)
    {
        if ((index < 0) || (index >= this.numActions))
        {
            return null;
        }

        return this.actions[index];
    }

    /** Removes and returns the first action from the list. */
    public AIAction removeFirst()
    {
        if (this.numActions <= 0)
        {
            return null;
        }

        AIAction result = this.actions[0];
        int i;

        // Same left shift as in remove, so taking the first entry costs one move per remaining
        // action.
        for (i = 0; i < this.numActions - 1; i++)
        {
            this.actions[i] = this.actions[ i + 1 ];
        }

        this.actions[this.numActions - 1] = null;
        this.numActions--;

        return result;
    }

    /** Removes and returns the last action from the list. */
    public AIAction removeBottom()
    {
        if (this.numActions <= 0)
        {
            return null;
        }

        // Only the last used slot is touched, so no shifting is needed.
        AIAction result = this.actions[numActions - 1];

        this.actions[this.numActions - 1] = null;
        this.numActions--;

        return result;
    }

    /** Sort the list of actions. */
    public void sort(boolean ascendent)
    {
        if (this.numActions <= 1)
        {
            return;
        }

        int i;
        int j;
        int value;
        AIAction auxCard;

        if (ascendent)
        {
            // ascendant order
            for (i = 0; i < this.numActions - 1; i++)
            {
                value = this.actions[i].score;

                // For each i the inner loop swaps in any later entry with a lower score than the
                // current best, leaving the smallest score at i. With scores [5,3,4]: i=0 swaps 3
                // in, giving [3,5,4]; i=1 swaps 4 in, giving [3,4,5]. Equal scores never swap.
                for (j = i + 1; j < this.numActions; j++)
                {
                    if (this.actions[j].score >= value)
                    {
                        continue;
                    }

                    value       = this.actions[j].score;
                    auxCard     = this.actions[i];
                    this.actions[i] = this.actions[j];
                    this.actions[j] = auxCard;
                }
            }
        }
        else
        {
            // descendant order
            for (i = 0; i < this.numActions - 1; i++)
            {
                value = this.actions[i].score;

                for (j = i + 1; j < this.numActions; j++)
                {
                    // Mirror of the ascending pass: a later entry is swapped in only when its
                    // score is strictly greater, so the largest remaining score ends up at i.
                    if (this.actions[j].score <= value)
                    {
                        continue;
                    }

                    value           = this.actions[j].score;
                    auxCard         = this.actions[i];
                    this.actions[i] = this.actions[j];
                    this.actions[j] = auxCard;
                }
            }
        }
    }
}
