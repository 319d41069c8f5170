package SolnoFen;

/** What a NodeTransformer is given besides the FROM source it rewrites. */
public class TransformContext {
}
