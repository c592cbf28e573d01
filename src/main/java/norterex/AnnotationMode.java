/*
 * Lists four annotation modes: blame, blameOrigin, origins and log.
 */
package norterex;

public enum AnnotationMode
{
	blame,
	blameOrigin,
	origins,
	log
}
