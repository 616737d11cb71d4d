/*
 * Marker interface that adds no members to CastMember.
 */
package app.model.list;

public interface TypedCollection extends CastMember {
}
