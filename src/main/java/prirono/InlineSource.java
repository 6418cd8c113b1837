/*
 * Serves a pipeline stage from data carried in its own target specification. The text after
 * "INLINE." is decoded with StringCodec, parsed once as XML and wrapped in a TimedNode with both
 * times set to Long.MAX_VALUE. createHandler hands that same node to every loader, closeSession
 * has nothing to release, and attachHandler only logs.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.StringCodec;
import prirono.util.StringRef;
import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

public final class InlineSource extends PipelineStage
{ private final TimedNode inlineNode;
    InlineSource(String targetSpecification)
    { super(targetSpecification);
        Assert.check(targetSpecification.startsWith("INLINE."));
        String payLoad = StringCodec.decode(targetSpecification.substring("INLINE.".length()));
        XmlNode payLoadNode = null;
        try
        { payLoadNode=XmlContext.parse(new StringRef("Inline data"),payLoad);
        }
        catch(ParseException2 e)
        { Log2.log(e,"{%]oql"+targetSpecification,12,"{%]Yqg");
        }
        // After a parse error, which is only logged, the TimedNode wraps a null node rather than
        // the constructor failing.
        inlineNode=new TimedNode(payLoadNode,Long.MAX_VALUE,Long.MAX_VALUE);
    }
    @Override
    void closeSession(MultiPartLoader loader)
    { // do nothing
    }
    @Override
    void attachHandler(TimedNode handler)
    { Log2.log((Object)("{%]Cy+"+name),138,"{%]Yqg");
    }
    @Override
    TimedNode createHandler(MultiPartLoader loader)
    { return inlineNode;
    }
}
