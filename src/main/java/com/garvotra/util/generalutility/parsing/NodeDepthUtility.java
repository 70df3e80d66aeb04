package com.garvotra.util.generalutility.parsing;

import com.garvotra.util.GeneralUtility;

/**
 * Class used to find the range of a node, taking nested nodes with the same
 * tag name into account
 */
public class NodeDepthUtility {

    private GeneralUtility util;
    private int start;
    private int end;
    private String commentStart;
    private String commentEnd;
    private String startTag;
    private String endTagOnStart;
    private String endTagStart;
    private String endTag;
    private String tag;

    //states used while parsing
    private static final int IN_TAG = 0;
    private static final int IN_STRING = 1;
    private static final int IN_COMMENT = 2;
    private static final int IN_PLAIN_TEXT = 3;


    /**
     * Sets the comment and tag beginnings and endings
     */
    public NodeDepthUtility(GeneralUtility utility) {
        util = utility;
        initialize();
    }


    /**
     * Initializes the data
     */
    private void initialize() {

        start = -1;
        end = -1;
        commentStart = "<!--";
        commentEnd = "-->";
        startTag = "<";
        endTagOnStart = "/>";
        endTagStart = "</";
        endTag = ">";
        tag = "tagName, such as table";

    }//end initialize()


    /**
     * Sets the tag start and end values used for finding nodes
     *
     * @param startTag Beginning of starting tag
     * @param endTagOnStart End of starting tag if the start tag is self closing
     * @param endTagStart Beginning of an ending tag.
     * @param endTag End of a tag
     */
    public void setTagBeginAndEnd(String startTag, String endTagOnStart, String endTagStart, String endTag) {

        this.startTag = startTag;
        this.endTagOnStart = endTagOnStart;
        this.endTagStart = endTagStart;
        this.endTag = endTag;

    }//end setTagBeginAndEnd(String, String, String, String)


    /**
     * Finds the start and end of the first node with the given tag name at or
     * after the given position, tracking the depth of nested nodes with the
     * same tag name. The result is available from getLastTagRange()
     *
     * @param text the page html content
     * @param tagName table, div, etc without the <> characters
     * @param currentPosition the position to start at
     */
    public void findNodeContents(String text, String tagName, int currentPosition) {

        //variables used while parsing
        int depth = -1;
        int position = currentPosition;
        // The result from the previous call is reset. If no matching start tag is found, both
        // values stay -1.
        start = -1;
        end = -1;

        int currentState = IN_PLAIN_TEXT;
        // The tag being searched for is replaced on every call, so the default value set in
        // initialize() is never used for matching.
        this.tag = tagName;
        int previousState = currentState;
        char quote = '\"';
        String currentTagName = "";
        int textLength = text.length();

        // Scanning also stops when the session asks scraping to stop; any node already opened is
        // then closed at the end of the text below.
        while (end < 0 && position < textLength && !util.getSession().shouldStopScraping()) {

            util.waitForBreakpoint();
            char currentChar = text.charAt(position); //char at current position
            // Only a 30-character window is examined per step, so a tag name is read from at most
            // the 30 characters that follow the tag opener.
            String charAndAhead = text.substring(position, (position + 30 > textLength) ? textLength : position + 30);

            switch (currentState) {

                case IN_TAG: {

                    if (charAndAhead.startsWith(commentStart)) {

                        previousState = currentState;
                        currentState = IN_COMMENT;
                        position += commentStart.length();

                    } else if (currentChar == '\"' || currentChar == '\'') {

                        quote = currentChar;
                        currentState = IN_STRING;
                        position++;

                    } else if (charAndAhead.startsWith(endTagOnStart)) {

                        // A self-closing matching tag was already counted as opened when its name
                        // was read, so this step brings the depth back down. A lone <div/>
                        // therefore ends at the position right after "/>".
                        if (currentTagName.equalsIgnoreCase(tag)) {

                            depth--;

                        }//end if

                        position += endTagOnStart.length();
                        currentState = IN_PLAIN_TEXT;

                    } else if (charAndAhead.startsWith(endTag)) {

                        position += this.endTag.length();
                        currentState = IN_PLAIN_TEXT;

                    } else {

                        // Attribute text inside a tag is skipped one character at a time, and only
                        // quotes, comments and tag endings matter here.
                        position++;

                    }//end if/else

                    break;

                }//end IN_TAG case

                case IN_STRING: {

                    if (charAndAhead.startsWith(commentStart)) {

                        previousState = currentState;
                        currentState = IN_COMMENT;
                        // The step below moves past the opener's last character.
                        position += commentStart.length() - 1;

                    } else if (currentChar == quote) {

                        currentState = IN_TAG;

                    }//end if/else if

                    // When the matching quote is found, this step also moves past the closing
                    // quote.
                    position++;

                    break;

                }//end IN_STRING case

                case IN_COMMENT: {

                    //an unterminated comment runs to the end of the text
                    int commentEndIndex = text.indexOf(commentEnd, position);
                    // An unterminated comment sends the position to the end of the text, which
                    // ends the loop.
                    position = (commentEndIndex < 0) ? textLength : commentEndIndex + commentEnd.length();
                    // After a comment, parsing resumes in whichever state the comment interrupted.
                    currentState = previousState;

                    break;

                }//end IN_COMMENT case

                case IN_PLAIN_TEXT: {

                    //if have start and depth is back to the node that started with
                    if (start != -1 && depth == -1) {

                        //the new end
                        end = position;

                    } else if (charAndAhead.startsWith(commentStart)) {

                        previousState = currentState;
                        currentState = IN_COMMENT;
                        position += commentStart.length();

                    } else if (charAndAhead.startsWith(endTagStart)) {

                        position += endTagStart.length();
                        currentTagName = getTagName(charAndAhead.substring(this.endTagStart.length()));

                        // Closing tags met before the first matching start tag are ignored, so the
                        // depth cannot drop below -1 before a node has begun.
                        if (currentTagName.equalsIgnoreCase(tag) && depth >= 0) {

                            depth--;

                        }//end if

                        currentState = IN_TAG;

                    } else if (charAndAhead.startsWith(startTag)) {

                        position += startTag.length();
                        currentTagName = getTagName(charAndAhead.substring(startTag.length()));

                        if (currentTagName.equalsIgnoreCase(tag)) {

                            depth++;

                            if (start == -1) {

                                //first matching start tag
                                start = position - startTag.length();

                            }//end if

                        }//end if

                        currentState = IN_TAG;

                    } else {

                        position++;

                    }//end if/else

                    break;

                }//end IN_PLAIN_TEXT case
                default: {

                    position++;

                    break;

                }//end default case

            }//end switch

        }//end while

        // If the text runs out while the node is still open, the node is taken to extend to the
        // end of the text.
        if (start >= 0 && end < 0) {

            end = text.length();

        }//end if

    }//end findNodeContents(String, String, int)


    /**
     * Returns the end of a tag name
     *
     * @param text string starting with a tag name
     * @return the tag name
     */
    private String getTagName(String text) {

        //the end of a tag name
        int indexOfEnd = 65535;
        // A tag name ends at the first of these terminators. If none are present, the whole
        // remaining window is used as the name.
        String[] options = {endTagOnStart, endTag, " ", "\t", "\n"};

        for (String option : options) {

            int temp = text.indexOf(option);

            //if present
            if (temp >= 0) {

                //if is sooner in string that other ending options
                indexOfEnd = (temp < indexOfEnd) ? temp : indexOfEnd;

            }//end if

        }//end for

        //if no options, then use all
        if (indexOfEnd == 65535) {

            indexOfEnd = text.length();

        }//end if

        //the tag name
        String tag = text.substring(0, indexOfEnd);

        // Trimming removes a trailing carriage return, which is not among the terminators.
        return tag.trim();

    }//end getTagName(String)


    /**
     * Gets the start and ending of a node
     *
     * @return node start and end as [start, end]
     */
    public int[] getLastTagRange() {

        return new int[]{start, end};

    }//end getLastTagRange();

}//end NodeDepthUtility
