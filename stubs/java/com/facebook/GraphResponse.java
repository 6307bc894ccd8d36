/* Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a Graph request (its JSON comes beside it). */
package com.facebook;

public class GraphResponse {
}
