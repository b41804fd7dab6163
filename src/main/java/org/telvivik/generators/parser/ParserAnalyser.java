/*
 * Builds a tree of parsers from the steps a parse goes through. `registerNode` has the same shape
 * as `ParserObserver.observe`, so it can be attached as an observer. Because an observer fires
 * only after its parser's function returns, inner parsers register before the combinator that runs
 * them. Each call pushes a node, and when the registering parser's metadata args hold parsers, it
 * adopts every node on the stack that has no parent yet. `getRoot` then returns the last node
 * pushed, which throws on an empty stack.
 */
package org.telvivik.generators.parser;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This class is used to build a dependency tree from the parsers used.
 * The dependency tree is built by registering the parsers and their children.
 */
public class ParserAnalyser {
    private final Stack<ParserNode> nodes = new Stack<>();

    public void registerNode(Parser currentParser, ParserState oldState, ParserState newState) {
        final ParserNode newNode = new ParserNode(currentParser);

        // Only parser-valued args count as children. A node then adopts every orphan registered so
        // far, not only the parsers named in its args.
        final Object args = currentParser.getMetadata().args();
        boolean hasChildren = args instanceof ParserSupplier[] || args instanceof ParserSupplier;

        // `Stack.forEach` walks from bottom to top, so children keep their registration order.
        // Each node can gain a parent at most once.
        if (hasChildren) nodes.forEach(newNode::addChildIfOrphan);

        nodes.push(newNode);
    }

    public ParserNode getRoot() {
        return nodes.peek();
    }

    public static class ParserNode {
        private ParserNode parent = null;
        private final ArrayList<ParserNode> children = new ArrayList<>();
        private final Parser parser;

        private ParserNode(ParserSupplier parser) {
            this.parser = parser.getParser();
        }

        /**
         * Already-parented nodes are skipped, which keeps `setParent` from throwing when
         * `registerNode` passes the whole stack.
         */
        public void addChildIfOrphan(ParserNode node) {
            if (node.isOrphan()) {
                node.setParent(this);
                this.children.add(node);
            }
        }

        public void setParent(ParserNode parent) {
            if (this.parent != null) throw new IllegalStateException("The node already has a parent");
            this.parent = parent;
        }

        public ParserNode getParent() {
            return parent;
        }

        public boolean isOrphan() {
            return parent == null;
        }

        public String toStringDetailed(int maxDepth) {
            return toStringDetailed(0, maxDepth);
        }

        /**
         * A `maxDepth` of 0 or less means no limit. With `maxDepth` 1, the root lists its
         * children, but those children do not list theirs. Child lines are indented by the
         * parent's depth, so the root's children get no tab and grandchildren get one.
         */
        private String toStringDetailed(int depth, int maxDepth) {
            StringBuilder result = new StringBuilder(parser.getMetadata().detailedName());

            if (depth >= maxDepth && maxDepth > 0) return result.toString();

            for (ParserNode child : children) {
                result.append("\n").append("\t".repeat(depth)).append("|> ").append(child.toStringDetailed(depth + 1, maxDepth));
            }

            return result.toString();
        }

        /**
         * Same layout as `toStringDetailed`, but with plain names and no depth limit.
         */
        private String toString(int depth) {
            StringBuilder result = new StringBuilder(parser.getMetadata().name());
            for (ParserNode child : children) {
                result.append("\n").append("\t".repeat(depth)).append("|> ").append(child.toString(depth + 1));
            }
            return result.toString();
        }

        @Override
        public String toString() {
            return toString(0);
        }
    }
}
