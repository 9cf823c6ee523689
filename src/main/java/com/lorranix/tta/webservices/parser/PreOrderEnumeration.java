/*
 * Walks a response tree depth-first, each node before its children, with a stack of child
 * enumerations seeded by a one-element enumeration holding the root. hasMoreElements pops
 * exhausted enumerations until the top one has elements. nextElement takes the next node from the
 * top enumeration and pushes that node's children, so they come before its later siblings.
 */
package com.lorranix.tta.webservices.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;

public class PreOrderEnumeration implements Enumeration, Serializable {

    private static final long serialVersionUID = 7413417573209032816L;
    private Stack<Enumeration> m_Stack = new Stack<>();

    public PreOrderEnumeration(IResponse response) {
        // A null root leaves the stack empty: hasMoreElements returns false and nextElement throws
        // NoSuchElementException.
        if (response != null) {
            ArrayList list = new ArrayList();
            list.add(response);
            m_Stack.push(Collections.enumeration(list));
        }
    }

    public boolean hasMoreElements() {
        boolean retVal = false;

        Enumeration<Enumeration> children = null;
        try {
            do {
                children = m_Stack.peek();

                if (children.hasMoreElements()) {
                    retVal = true;
                } else {
                    children = m_Stack.pop();
                }
            } while (!retVal);
        } catch (EmptyStackException e) {
        }

        return retVal;
    }

    public Object nextElement() {
        IResponse retVal = null;

        Enumeration<Enumeration> nextLevelChildren = null;

        Enumeration<Enumeration> children = null;
        try {
            do {
                children = m_Stack.peek();

                if (children.hasMoreElements()) {
                    retVal = (IResponse) children.nextElement();

                    nextLevelChildren = retVal.getChildren();
                    // For a root with children A and B, where A has child C, the order is root, A,
                    // C, B.
                    m_Stack.push(nextLevelChildren);
                } else {
                    children = m_Stack.pop();
                }

            } while (retVal == null);
        } catch (EmptyStackException e) {
            throw new NoSuchElementException();
        }

        return retVal;
    }
}
