package com.talvolia.datamodel;

/**
 * A comment on a job, as the job screens receive it.
 */
public class BWComment {
}
