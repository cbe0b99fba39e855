/*
 * Turns an SDK job link into the direction of the job being viewed, so one link reads as "blocks"
 * on one job and "blockedBy" on the other. The constructor picks the other job and reverses the
 * kind when the viewed job is not the subject. compareTo orders links by their numeric order.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLink;

/**
 * A link from one job to another, seen from the job it was read for: the linked (other) job, and
 * the kind of link in that direction. Links sort by their order.
 */
public class BWJobLink implements Comparable<BWJobLink> {

    /**
     * The link kind as seen from this job. A link "A parentOf B" is parentOf on A and childOf on
     * B; the other kinds likewise have a reverse.
     */
    public enum Type {
        unknown,
        parentOf,
        childOf,
        contains,
        containedBy,
        blocks,
        blockedBy,
        relatesTo,
        duplicates,
        duplicatedBy
    }

    private final Type type;
    private final double order;
    private final BWJob linkedJob;

    /**
     * jobId is the job this link was read for. When it is the link's subject, the linked job is
     * the object and the kind is taken as is; otherwise the linked job is the subject and the kind
     * is reversed. A missing linked job gives an empty one (id 0).
     */
    public BWJobLink(int jobId, TLJobLink link) {
        TLJob subject = link.SubjectJob();
        // Example: link "5 blocks 9" read for job 9 has subject 5, not 9, so outgoing is false,
        // the linked job is 5 and the type is blockedBy. Read for job 5, it is outgoing, with
        // linked job 9 and type blocks. A null subject counts as incoming.
        boolean outgoing = subject != null && subject.Id() == jobId;
        TLJob other = outgoing ? link.ObjectJob() : subject;
        linkedJob = new BWJob(other != null ? other : new TLJob("{}"));
        order = link.Order();
        switch (link.LinkType()) {
            case parentOf:
                type = outgoing ? Type.parentOf : Type.childOf;
                break;
            case contains:
                type = outgoing ? Type.contains : Type.containedBy;
                break;
            case blocks:
                type = outgoing ? Type.blocks : Type.blockedBy;
                break;
            case relatesTo:
                // relatesTo has no reverse and reads the same from both sides.
                type = Type.relatesTo;
                break;
            case duplicates:
                type = outgoing ? Type.duplicates : Type.duplicatedBy;
                break;
            default:
                type = Type.unknown;
                break;
        }
    }

    @Override
    public int compareTo(BWJobLink other) {
        // Double.compare gives a total order, so equal orders compare as 0 and NaN sorts after
        // every number.
        return Double.compare(order, other.order);
    }

    public BWJob getLinkedJob() {
        return linkedJob;
    }

    public Type getType() {
        return type;
    }
}
