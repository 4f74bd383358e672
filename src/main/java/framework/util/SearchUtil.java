/*
 * Declares an empty utility class with no members.
 */
package framework.util;

public class SearchUtil{
}
