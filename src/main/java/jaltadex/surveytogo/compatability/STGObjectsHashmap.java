package jaltadex.surveytogo.compatability;

import java.util.HashMap;

/**
 * The tables of a server package by name ("Users", "Tasks", "Subjects", "BucketSubjects", ...).
 */
public class STGObjectsHashmap extends HashMap<String, Object>
{
}
