/*
 * Ties one container of a build configuration to its spec item and spec container, works out which
 * spec items may go into it and how many, and checks the current selection. getAvailableItems
 * starts from the parent spec's items matching the container requirements, then applies tag
 * override, "requires", conditional override and filter dependency in that order. validateAll runs
 * quantity, allowed-item and dependency checks, and the first failure throws ConfigException. The
 * add, replace, clear and remove methods call the registered listeners after a change, and a
 * listener's exception is logged, not rethrown.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContainerModel {
	private static final String logTag = LogUtil.tagFor(ContainerModel.class);
	
	/**
	 * Supplies the configuration, the spec, the parent spec and the top spec and config items used
	 * by every lookup below.
	 */
	private BuildConfig config;
	/**
	 * The spec item and spec container are matched by id to the config item and config container,
	 * and every property and requirement is read from the spec side.
	 */
	private Item specItem;
	private Item configItem;
	private Container specContainer;
	private Container configContainer;
	/**
	 * Listeners are called in the order they were added, and the same listener added twice is
	 * called twice.
	 */
	private List<ConfigChangeListener> listeners;
	
	/**
	 * Stores the given references as they are, without the lookups and checks the path constructor
	 * makes.
	 */
	public ContainerModel(BuildConfig config, Item specItem, Item configItem, Container specContainer, Container configContainer) {
		this.config = config;
		this.specItem = specItem;
		this.configItem = configItem;
		this.specContainer = specContainer;
		this.configContainer = configContainer;
		this.listeners = new ArrayList<ConfigChangeListener>();
	}
	
	/**
	 * Resolves the container path in the configuration, takes its parent as the config item, finds
	 * the spec item with that item's id, then finds the spec container with the container's id,
	 * throwing ServiceException when any of the three is missing.
	 */
	public ContainerModel(BuildConfig config, String configContainerPath) throws ServiceException {
		this.config = config; 
		this.configContainer = (Container)config.getConfiguration().resolvePath(configContainerPath);
		if (configContainer == null) {
			throw new ServiceException("Container not found in config: " + configContainerPath);
		}
		
		this.configItem = configContainer.getParent();
		this.specItem = config.getParentSpec().getItem(configItem.getId());
		if (specItem == null) {
			throw new ServiceException("Item not found in spec: " + configContainer.getParent().getId());
		}
		
		this.specContainer = specItem.getChildByName(configContainer.getId());
		if (specContainer == null) {
			throw new ServiceException("Container not found in spec: " + configContainer.getId());
		}
		
		this.listeners = new ArrayList<ConfigChangeListener>();
	}
	
	/**
	 * Sums, recursively, the quantities of the items in the subtree of the given item
	 * that are known to the spec and match the given tags.
	 */
	private int countItems(Item item, Collection<String> tags) {
		int count = 0;		
		// An item counts only if the parent spec knows its id and that spec item carries the tags,
		// but its children are walked either way, so known items under unknown ones still count.
		Item specItem = config.getParentSpec().getItem(item.getId());
		if (specItem != null && specItem.matchesTags(tags)) {
			count += item.getQuantity();
		}
		
		// For example, a top item of quantity 1 that does not match but holds matching items of
		// quantity 2 and 3 yields 5.
		for (Container child : item.getChildren()) {
			for (Item i : child.getItems()) {
				count += countItems(i, tags);
			}
		}

		return count;
	}
	
	/**
	 * Keeps input order, and drops an item only when its "requires" property lists comma-separated
	 * tags for which the configuration reports no matching item.
	 */
	private List<Item> filterByRequires(List<Item> items) {
		List<Item> filteredItems = new ArrayList<Item>();
		for (Item item : items) {
			String requiresMe = item.getProperty("requires");
			boolean includeMe = true;
			if (requiresMe != null) {
				List<String> requiredTags = StringUtils.split(requiresMe, ",", true);
				includeMe = config.getConfiguration().hasMatchingItem(requiredTags);
			}
			
			if (includeMe) {
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
	}
	
	/**
	 * Returns the input list itself unless the spec container names a filter-dependency container
	 * that exists in both spec and config and has a positive total quantity, and only the first
	 * item of that linked container is considered.
	 */
	private List<Item> filterByFilterDependency(List<Item> items) {
		List<Item> filteredItems = items;

		String filterDependency = specContainer.getProperty("filter-dependency");
		if (filterDependency != null && !filterDependency.equals("")) {
			Container linkedSpecContainer = specItem.getChildByName(filterDependency);
			Container linkedConfigContainer = configItem.getChildByName(filterDependency);
			if (linkedSpecContainer != null && linkedConfigContainer != null && linkedConfigContainer.getTotalQuantity() > 0) {
				// Get the first configItem of the container
				Item configTarget = linkedConfigContainer.getItems().get(0);
				// This may be null if the selected id is unknown to the spec; the target then has no
				// tags to require, so every item is kept.
				Item specTarget = config.getParentSpec().getItem(configTarget.getId());
				if (specTarget == null) {
					return items;
				}

				filteredItems = new ArrayList<Item>();
				for (Item item : items) {
					boolean selected = false;

					String itemDependency = item.getProperty("filter-dependency");
					if (itemDependency == null || itemDependency.equals("")) {
						// No filter dependency on me, so we can select myself
						selected = true;
					} else {
						// We could have a dependency on the linkedConfigContainer
						List<String> itemDependencies = StringUtils.split(itemDependency, ",", true);

						selected = true;

						// Every tag of the target must be listed in the item's dependencies
						List<String> missingTags = new ArrayList<String>();
						// For example, with target tags a and b, an item listing "a,b,c" is kept
						// and one listing "a" is dropped, while a target with no tags keeps every
						// item.
						for (String t : specTarget.getTags()) {
							boolean match = false;
							for (String dep : itemDependencies) {
								if (dep.equals(t)) {
									match = true;
									break;
								}
							}

							if (!match) {
								missingTags.add(t);
							}
						}

						if (missingTags.size() > 0) {
							selected = false;
						}
					}

					if (selected) {
						filteredItems.add(item);
					}
				}
			}
		}
		
		return filteredItems;
	}
	
	/**
	 * Narrows the list only when the exists-dependency container is present and non-empty and the
	 * conditional-override ids include the id of its first item, e.g. override "x,y" with y
	 * selected keeps only items whose id is y, possibly none.
	 */
	private List<Item> applyConditionalOverride(List<Item> items) {
		List<Item> filteredItems = items;

		String existsDependency = specContainer.getProperty("exists-dependency");
		if (existsDependency != null && !existsDependency.equals("")) {
			Container linkedSpecContainer = specItem.getChildByName(existsDependency);
			Container linkedConfigContainer = configItem.getChildByName(existsDependency);
			if (linkedSpecContainer != null && linkedConfigContainer != null && linkedConfigContainer.getTotalQuantity() > 0) {
				// Get the first configItem of the container
				Item configTarget = linkedConfigContainer.getItems().get(0);

				String conditional = specContainer.getProperty("conditional-override");
				if (conditional != null && !conditional.equals("")) {
					// The conditional is a comma separated list of item ids
					List<String> idList = StringUtils.split(conditional, ",", true);
					if (idList.contains(configTarget.getId())) {
						filteredItems = new ArrayList<Item>();
						for (Item item : items) {
							if (configTarget.getId().equals(item.getId())) {
								filteredItems.add(item);
							}
						}
					}
				}
			}
		}
		
		return filteredItems;
	}
	
	/**
	 * A matching tag override replaces the whole requirement-based list with the override ids
	 * resolved from the parent spec, so the later filters in getAvailableItems work on those items
	 * instead.
	 */
	private List<Item> applyTagOverride(List<Item> allItems) {
		TagOverride override = this.findTagOverride();
		if (null != override) {
			List<String> itemIds = StringUtils.split(override.itemIds, ",", true);
			return this.resolveItems(itemIds);
		}

		return allItems;
	}
	
	/**
	 * Result follows the order of the ids, keeps duplicates, and skips ids unknown to the parent
	 * spec after logging a warning.
	 */
	private List<Item> resolveItems(List<String> itemIds) {
		List<Item> items = new ArrayList<Item>();
		for (String id : itemIds) {
			id = id.trim();
			Item item = config.getParentSpec().getItem(id);
			if (null != item) {
				items.add(item);
			}
			else {
				LogUtil.warning(logTag, "Unknown spec item id " + id);
			}
		}
		
		return items;
	}

		
	/**
	 * Scans the spec item's child containers in order, and returns the first entry whose target
	 * container id equals this spec container's id and whose trigger tag appears on a selected
	 * item in the config container matching the declaring container, or null when none matches.
	 */
	private TagOverride findTagOverride() {
		for (Container cont : specItem.getChildren()) {
			String prop = cont.getProperty("conditional-tag-override");
			// Entries read "trigger tag|container id|comma separated item ids"
			List<String> entries = StringUtils.split(prop, "||", true);
			for (String entry : entries) {
				List<String> dependency = StringUtils.split(entry, "|", true);
				// Entries that do not split into exactly three parts are ignored. For example
				// "fast|ram|r1,r2" declared on container cpu applies to container ram once a cpu
				// item's spec tags include fast.
				if (3 == dependency.size()) {
					String trigger= dependency.get(0);
					String targetContainerId = dependency.get(1);
					String itemIds = dependency.get(2);
					
					if (specContainer.getId().equals(targetContainerId)) {
						// See if the trigger tag is found on the container element.
						Container scont = configItem.getChildByName(cont.getId());
						if (null != scont) {
							for (Item item : scont.getItems()) {
								Item sitem = config.getParentSpec().getItem(item.getId());
								if (null != sitem && sitem.getTags().contains(trigger)) {
									// Match!  Record and return.
									TagOverride o = new TagOverride();
									o.container = cont;
									o.itemIds = itemIds;
									return o;
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Each listener is wrapped on its own, so one failing listener does not stop the others from
	 * being called.
	 */
	private void notifyListeners() {
		for (ConfigChangeListener listener : listeners) {
			try {
				listener.onConfigChanged(this);
			}
			catch (Exception e) {
				LogUtil.debugWithCause(logTag, "Error from onChangeListener", e);
			}
		}
	}
	
	public void addListener(ConfigChangeListener listener) {
		this.listeners.add(listener);
	}
	
	public void addItem(Item item) {
		configContainer.addItem(item);
		notifyListeners();
	}
	
	/**
	 * Both the config item path and the container path must resolve in the new configuration to
	 * objects with the same ids as the spec item and container, and when either check fails
	 * nothing is changed.
	 */
	public void replaceConfiguration(ConfigSpec newConfig) throws ServiceException {
		Item newConfigItem = (Item)newConfig.resolvePath(configItem.getPath());
		if (newConfigItem == null || !newConfigItem.getId().equals(specItem.getId())) {
			throw new ServiceException("New configuration is incompatible with the old configuration.");
		}
		
		Container newConfigContainer = (Container)newConfig.resolvePath(configContainer.getPath());
		if (newConfigContainer == null || !newConfigContainer.getId().equals(specContainer.getId())) {
			throw new ServiceException("New configuration is incompatible with the old configuration.");
		}
		
		
		// Replace the config and compatible references
		config.replaceConfiguration(newConfig);
		this.configItem = newConfigItem;	
		this.configContainer = newConfigContainer;

		notifyListeners();
	}

	public void replaceItems(List<Item> items) {
		configContainer.replaceItems(items);
		notifyListeners();
	}

	/**
	 * Throws when the exists-dependency container is missing from the spec item or the config
	 * item, or when its config side has a total quantity of zero or less.
	 */
	public void validateExistsDependency(boolean forceCheck) throws ConfigException {
		// Only checked when something is selected or the check is forced
		if (hasItems() || forceCheck) {
			String existsDependency = specContainer.getProperty("exists-dependency");
			if (existsDependency != null && !existsDependency.equals("")) {
				Container linkedSpecContainer = specItem.getChildByName(existsDependency);
				Container linkedConfigContainer = configItem.getChildByName(existsDependency);
				if (linkedSpecContainer == null || linkedConfigContainer == null) {
					throw new ConfigException("There is a missing container with id " + existsDependency + " that is the target of an exists-dependency for this selected container " + specContainer.getName() + " with id " + specContainer.getId() + ".");
				} 
				
				if (linkedConfigContainer.getTotalQuantity() <= 0) {
					// Missing the exists dependency
					throw new ConfigException(linkedSpecContainer.getName() + " is empty.  This selection requires you to add " + linkedSpecContainer.getName() + " first.");
				}
			}
		}
	}
	
	/**
	 * Counts item entries rather than quantities, so it can differ from getTotalQuantity.
	 */
	public boolean hasItems() {
		return configContainer.getItems().size() > 0;
	}

	/**
	 * Returns false for an empty container, and otherwise stops at the first item whose
	 * parent-spec item matches every listed requirement.
	 */
	public boolean hasMatchingItem(Container container, List<String> tagRequirements) {
		boolean match = false;
		for (Item item : container.getItems()) {
			Item specItem = config.getParentSpec().getItem(item.getId());
			if (specItem.matchesTags(tagRequirements)) {
				match = true;
				break;
			}
		}
		
		return match;
	}
	
	public Container getSpecContainer() {
		return specContainer;
	}
	
	/**
	 * Checks one candidate item: when any tag-dependency is met by the linked container and the
	 * item matches the linked spec container's requirements, the linked config container must
	 * already hold an item with the same id, e.g. choosing r1 while the linked container holds r2
	 * throws.
	 */
	public void validateValueDependency(Item selectedItem) throws ConfigException {
		String valueDependency = specContainer.getProperty("value-dependency");
		if (valueDependency != null && !valueDependency.equals("")) {
			Container linkedSpecContainer = specItem.getChildByName(valueDependency);
			Container linkedConfigContainer = configItem.getChildByName(valueDependency);
			if (linkedSpecContainer == null || linkedConfigContainer == null) {
				throw new ConfigException("There is a missing container with id " + valueDependency + " that is the target of a value-dependency for this selected container " + specContainer.getName() + " with id " + specContainer.getId() + ".");
			}
			
			// Defaults to true if there is no match test...the linked container's items just match.
			boolean matches = true;
			String matchTestProp = specContainer.getProperty("tag-dependency");
			if (matchTestProp != null && !matchTestProp.equals("")) {
				List<String> tagMatchTest = StringUtils.split(matchTestProp, ",", true);
				matches = hasMatchingItem(linkedConfigContainer, tagMatchTest);
			}
			
			if (matches && selectedItem.matchesTags(linkedSpecContainer.getRequirements())) {
				if (linkedConfigContainer.getItem(selectedItem.getId()) == null) {
					// The value dependency is not the same as the linked config container
					throw new ConfigException(linkedSpecContainer.getName() + " has a different selection.  This selection must be the same as in " + linkedSpecContainer.getName() + ".");
				}
			}
		}
	}
	
	/**
	 * Same check as validateValueDependency applied to each listed item after looking it up in the
	 * parent spec, and an empty list skips it entirely.
	 */
	public void validateItemsValueDependency(List<Item> items) throws ConfigException {
		if (items.size() > 0) {
			String valueDependency = specContainer.getProperty("value-dependency");
			if (valueDependency != null && !valueDependency.equals("")) {
				Container linkedSpecContainer = specItem.getChildByName(valueDependency);
				Container linkedConfigContainer = configItem.getChildByName(valueDependency);
				if (linkedSpecContainer == null || linkedConfigContainer == null) {
					throw new ConfigException("There is a missing container with id " + valueDependency + " that is the target of a value-dependency for this selected container " + specContainer.getName() + " with id " + specContainer.getId() + ".");
				}
				
				// Defaults to true if there is no match test...the linked container's items just match.
				boolean matches = true;
				String matchTestProp = specContainer.getProperty("tag-dependency");
				if (matchTestProp != null && !matchTestProp.equals("")) {
					List<String> tagMatchTest = StringUtils.split(matchTestProp, ',', true);
					matches = hasMatchingItem(linkedConfigContainer, tagMatchTest);
				}
				
				if (matches) {
					for (Item selectedItem : items) {
						Item specItem = config.getParentSpec().getItem(selectedItem.getId());
						if (specItem.matchesTags(linkedSpecContainer.getRequirements())) {
							if (linkedConfigContainer.getItem(specItem.getId()) == null) {
								// The value dependency is not the same as the linked config container
								throw new ConfigException(linkedSpecContainer.getName() + " has a different selection.  This selection must be the same as in " + linkedSpecContainer.getName() + ".");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors validateExistsDependency for the filter-dependency property, so
	 * filterByFilterDependency's narrowing only applies once this check would pass.
	 */
	public void validateFilterDependency(boolean forceCheck) throws ConfigException {
		// Only checked when something is selected or the check is forced
		if (hasItems() || forceCheck) {
			String filterDependency = specContainer.getProperty("filter-dependency");
			if (filterDependency != null && !filterDependency.equals("")) {
				Container linkedSpecContainer = specItem.getChildByName(filterDependency);
				Container linkedConfigContainer = configItem.getChildByName(filterDependency);
				if (linkedSpecContainer == null || linkedConfigContainer == null) {
					throw new ConfigException("There is a missing container with id " + filterDependency + " that is the target of a filter-dependency for this selected container " + specContainer.getName() + " with id " + specContainer.getId() + ".");
				} 
				
				if (linkedConfigContainer.getTotalQuantity() <= 0) {
					// Missing the filter dependency
					throw new ConfigException(linkedSpecContainer.getName() + " is empty.  This selection requires you to add " + linkedSpecContainer.getName() + " first.");
				}
			}
		}
	}

	public Container getConfigContainer() {
		return configContainer;
	}

	/**
	 * Listeners are not called when the container was already empty.
	 */
	public void clearItems() {
		if (configContainer.getItems().size() > 0) {
			this.configContainer.clearItems();

			notifyListeners();
		}
	}

	public Item getSelectedItem() {
		return configContainer.getFirstItem();
	}

	/**
	 * Reads the tag name from the spec's POWER_TAG property, with "PM" as the default, and reports
	 * whether the spec container requires it.
	 */
	public boolean hasPowerTag () {
		String powerTag = config.getSpec().getPropOrDefault("POWER_TAG", "PM");
		if (specContainer.getRequirements().contains(powerTag)) {
			return true;
		}

		return false;
	}

	public double getTotalPower() {
		return SpecUtils.totalPower(config.getParentSpec(), configContainer);
	}

	/**
	 * Runs in this order and stops at the first ConfigException.
	 */
	public void validateAll() throws ConfigException {
		validateQuantity();
		validateAllowed();
		validateDependencies();
	}

	/**
	 * Compares the total quantity against the spec minimum and getMaxQuantity, e.g. min 1 and max
	 * 2 with a total of 3 throws, with a message prefix taken from the spec's
	 * ERROR_INCOMPLETE_CONFIG property.
	 */
	public void validateQuantity() throws ConfigException {
		int itemQuantity = configContainer.getTotalQuantity();
		if (itemQuantity < specContainer.getMinItems() || itemQuantity > getMaxQuantity()) {
			throw new ConfigException(config.getSpec().getPropOrDefault("ERROR_INCOMPLETE_CONFIG", "Missing.  Incomplete configuration.  Please add and try again.  Thank you.  ") + "  " + specContainer.getName() );
		}
	}

	/**
	 * Every selected item must be known to the parent spec and appear, by id, in the same
	 * available list the picker would show.
	 */
	public void validateAllowed() throws ConfigException {
		List<Item> availableList = getAvailableItems();
		
		// Make sure we are allowed to select all of the selections
		for (Item selectedItem : this.configContainer.getItems()) {
			Item specItem = config.getParentSpec().getItem(selectedItem.getId());
			if (specItem == null) {
				throw new ConfigException("Configuration contains an item with an unknown id: " + selectedItem.getId());
			}

			boolean allowed = false;
			for (Item availableItem : availableList) {
				if (specItem.getId().equals(availableItem.getId())) {
					allowed = true;
					break;
				}
			}

			if (!allowed) {
				// One of our selected items is not allowed, so validation fails.
				throw new ConfigException(specItem.getName() + " is not allowed in container " + specContainer.getName());
			}
		}
	}

	/**
	 * Passing false skips the exists and filter checks for an empty container, while value and
	 * max-type checks still run over the current items.
	 */
	public void validateDependencies() throws ConfigException {
		// Check if we meet the dependencies -- exists of others  (don't check empty...)
		this.validateExistsDependency(false);
		this.validateSelectedItems();
		this.validateFilterDependency(false);
		validateMaxTypeItems();
	}
	
	public void validateSelectedItems() throws ConfigException {
		this.validateItemsValueDependency(this.configContainer.getItems());
	}

	/**
	 * Reads entries shaped "tag,tag|max" joined by "||" from the top spec item. An entry with
	 * fewer than two parts is skipped, but a non-numeric max logs and returns, leaving later
	 * entries unchecked.
	 */
	public void validateMaxTypeItems() throws ConfigException {
		Item topItem = this.config.getTopSpecItem();
		String dependency = topItem.getProperty("max-type-items-dependency");
		if (dependency == null || dependency.equals("")) {
			return;
		}

		List<String> dependencies = StringUtils.split(dependency, "||", true);
		for (String dep : dependencies) {
			List<String> components = StringUtils.split(dep, "|", true);
			if (components.size() < 2) {
				LogUtil.warning(logTag, "Invalid \"max-type-items-dependency\" property: " + dep);
				continue;
			}

			List<String> typeRequirements = StringUtils.split(components.get(0), ",", true);
			int max = 0;

			try {
				max = Integer.parseInt(components.get(1));
			}
			catch (NumberFormatException e) {
				LogUtil.warning(logTag, "Quantity is not a number in \"max-type-items-dependency\" property: " + dep);
				return;
			}

			for (Item selectedItem : this.configContainer.getItems()) {
				Item specItem = config.getParentSpec().getItem(selectedItem.getId());
				if (specItem == null) {
					continue;
				}

				// The count covers the whole top config tree, not just this container, e.g.
				// "gpu|2" with gpu items of quantity 1 and 2 anywhere gives 3 and throws.
				if (specItem.matchesTags(typeRequirements)) {
					int count = this.countItems(this.config.getTopConfigItem(), typeRequirements);
					if (count > max) {
						throw new ConfigException(config.getSpec().getPropOrDefault("ERROR_CONFIG_MAX_TYPE_ITEMS", "Exceeded item count") + "\n" + specItem.getName() + " : " + max + " items");
					}
				}
			}
		}
	}
	
	/**
	 * Only the exact value "1" counts as preselected.
	 */
	public boolean isPreselected() {
		String preselect = specContainer.getProperty("preselect");
		if (preselect != null && preselect.equals("1")) {
			return true;
		}
		 
		return false;
	}
	
	public List<Item> getAvailableItems() {
		List<Item> availableItems = config.getParentSpec().findItems(specContainer.getRequirements());
		availableItems =  applyTagOverride(availableItems);
		availableItems = filterByRequires(availableItems);
		availableItems = applyConditionalOverride(availableItems);
		availableItems = filterByFilterDependency(availableItems);

		return availableItems;
	}
	
	/**
	 * Passes each selected item to SpecUtils with the spec and parent spec, and calls no listeners
	 * afterwards.
	 */
	public void applyItemEffects() {
		for (Item selectedItem : configContainer.getItems()) {
			SpecUtils.resolveItemQuantities(config.getSpec(), config.getParentSpec(), selectedItem);
		}
	}
	
	/**
	 * With a tag override in effect, the limit becomes the item quantity of the config container
	 * matching the declaring spec container, which findTagOverride already found to exist.
	 */
	public int getMaxQuantity() {
		// Check for override
		TagOverride override = this.findTagOverride();
		if (null == override) {
			return specContainer.getMaxItems();
		}
		
		Container cont = configItem.getChildByName(override.container.getId());
		return cont.getItemQuantity();
	}

	/**
	 * Collects ids first and removes afterwards, so the container is not changed while its items
	 * are being iterated, and listeners are called once only when something was removed.
	 */
	public void removeUnavailableItems() {
		List<Item> availableList = getAvailableItems();

		List<String> removeIds = new ArrayList<String>();
		for (Item selectedItem : this.configContainer.getItems()) {
			boolean removeItem = true;
			for (Item availableItem : availableList) {
				if (selectedItem.getId().equals(availableItem.getId())) {
					removeItem = false;
					break;
				}
			}

			if (removeItem) {
				removeIds.add(selectedItem.getId());
			}
		}

		if (removeIds.size() > 0) {
			// We have something to remove...
			for (String id : removeIds) {
				configContainer.removeItem(id);
			}

			this.notifyListeners();
		}
	}

	/**
	 * Matches the NOOP_ITEM_TAGS list (default "none") against the selected config items' own
	 * tags, not their spec items' tags.
	 */
	public void removeNoopItems() {
		String noopTagsProp = config.getSpec().getPropOrDefault("NOOP_ITEM_TAGS", "none");
		List<String> noopTags = StringUtils.split(noopTagsProp, ",", true);
		
		List<String> removeIds = new ArrayList<String>();
		for (Item selectedItem : this.configContainer.getItems()) {
			boolean removeItem = false;
			for (String noopTag : noopTags) {
				if (selectedItem.getTags().contains(noopTag)) {
					removeItem = true;
					break;
				}
			}
			
			if (removeItem) {
				removeIds.add(selectedItem.getId());
			}
		}
		
		if (removeIds.size() > 0) {
			// We have something to remove...
			for (String id : removeIds) {
				configContainer.removeItem(id);
			}
			
			this.notifyListeners();
		}
	}
}
