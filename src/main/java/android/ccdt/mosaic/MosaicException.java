package android.ccdt.mosaic;

/**
 * @class MosaicException
 * @brief Mosaic exception
 */
public class MosaicException
	extends Exception
{
	//
	// Constructor
	//
    /**
     * @brief create only for internal use!
     */
	protected MosaicException()
	{
		super("<no desc>");
	}

    /**
     * @brief create only for internal use!
     *
     * @param desc description
     */
	protected MosaicException(String desc)
	{
		// A null description is replaced, so getMessage() always returns text.
		super(
				(null != desc)
				? desc : "<no desc>"
			 );
	}

	private static final long serialVersionUID = -4327982946462414696L;
}
